/*
 * Holds the single process-wide queue of pending events, created on the first getInstance call;
 * callers add to and read the live list that getEvents returns.
 */
package lib.sdk.tracking;

import java.util.ArrayList;
import java.util.List;

/**
 * Events waiting for the tracking setup; replayed by {@link Tracking#trackingInstall()}.
 */
public class PendingEventQueue {
    private static PendingEventQueue instance;
    private final List<PendingEvent> events = new ArrayList<PendingEvent>();

    public static PendingEventQueue getInstance() {
        if (instance == null) {
            instance = new PendingEventQueue();
        }
        return instance;
    }

    public List<PendingEvent> getEvents() {
        return events;
    }
}
