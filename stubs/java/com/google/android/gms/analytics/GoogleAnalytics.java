// Stand-in for com.google.android.gms.analytics.GoogleAnalytics of Google Play services analytics.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * No config resource is read; the tracker only keeps the id.
     */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
