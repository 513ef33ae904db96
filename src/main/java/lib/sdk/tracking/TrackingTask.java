/*
 * Builds the whole signed URL on the calling thread, then fires it from a fresh thread for each
 * request and logs only the HTTP status; the response body is not read, and failures reach only
 * the debug log. setData has to be called before execute, because buildQuery iterates the bundle.
 * The common values come from Tracking's static fields and from TrackingParamRegistry.
 */
package lib.sdk.tracking;

import android.os.Bundle;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * Sends one tracking request off the main thread: GET {domain}{path}?{bundle}{user params}&app&sdk_version&sign,
 * sign = MD5 of the query and the secret key. Types: 1 receiver (install), 2 activity, 3 in-app event.
 */
public class TrackingTask {
    /**
     * Indexed by type, so entry 0 is never used and a type outside 1 to 3 throws in execute.
     */
    private static final String[] PATHS = { "", "install", "activity", "event" };
    private final int type;
    private Bundle data;

    public TrackingTask(int type) {
        this.type = type;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public void execute() {
        // The query is built here on the caller's thread, so later changes to the bundle or the
        // registry don't affect this request.
        final String url = Tracking.instance().getTrackingDomain() + PATHS[type] + "?" + buildQuery();
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    // getResponseCode sends the default GET request and blocks until the status
                    // line arrives or a 30-second timeout expires.
                    Log.debug(Tracking.TAG, "tracking " + PATHS[type] + " -> " + connection.getResponseCode());
                } catch (Exception e) {
                    Log.debug(Tracking.TAG, "tracking " + PATHS[type] + " failed: " + e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        }).start();
    }

    private String buildQuery() {
        StringBuilder query = new StringBuilder();
        for (String key : data.keySet()) {
            Object value = data.get(key);
            // A null bundle value is sent as an empty string.
            append(query, key, value == null ? "" : value.toString());
        }
        for (TrackingParam param : TrackingParamRegistry.getInstance().getParams()) {
            append(query, param.getKey(), param.getValue());
        }
        append(query, "app", Tracking.sApp);
        append(query, "sdk_version", Tracking.sdkVersion);
        // The sign covers the encoded query built so far with the secret key appended directly, so
        // any change to order or encoding changes it; sign itself is the last pair.
        append(query, "sign", md5(query.toString() + Tracking.sSecretKey));
        return query.toString();
    }

    private static void append(StringBuilder query, String key, String value) {
        try {
            // Only the first pair is written without a leading '&'.
            if (query.length() > 0) {
                query.append('&');
            }
            query.append(URLEncoder.encode(key, "UTF-8")).append('=').append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // The digest is read as a positive number and padded to 32 hex digits, so a digest
            // whose first byte is 0x0a prints as "0a..." rather than "a...".
            return String.format("%032x", new BigInteger(1, md.digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            // On failure the request goes out with an empty sign.
            return "";
        }
    }
}
