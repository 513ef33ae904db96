package lib.sdk.tracking;

/**
 * An event asked for before the tracking was set up: 1 activity, 2 receiver, 3 in-app event.
 */
public class PendingEvent {
    /**
     * One of 1, 2 or 3, as listed in the class comment.
     */
    private int id;
    private String eventKey;
    private String other;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getEventKey() {
        return eventKey;
    }

    public void setEventKey(String eventKey) {
        this.eventKey = eventKey;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }
}
