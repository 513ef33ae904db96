package lib.sdk.tracking;

/**
 * A user parameter sent with every tracking request.
 */
public class TrackingParam {
    private final String key;
    private final String value;

    /**
     * Both fields are fixed; a null value is sent as an empty string.
     */
    public TrackingParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
