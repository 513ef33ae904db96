// Stand-in for com.google.android.gms.analytics.Tracker of Google Play services analytics.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Accepts and logs each hit; hits are recorded in sent.
 */
public class Tracker {
    public static final List<Map<String, String>> sent =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());
    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void send(Map<String, String> params) {
        Log.d("Tracker", "send " + params + " (config " + configResId + ")");
        sent.add(params);
    }
}
