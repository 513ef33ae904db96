package lib.sdk.tracking;

/**
 * Debug log of the tracking library, on only while {@link Tracking#LOGTest} is set.
 */
public class Log {
    public static void debug(String msg) {
        debug(Tracking.TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // The flag is checked on every call, so it can be switched at runtime.
        if (Tracking.LOGTest) {
            android.util.Log.d(tag, msg);
        }
    }
}
