// Stand-in for com.appsflyer.AppsFlyerLib of the AppsFlyer SDK (static API, also the install referrer receiver).
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Accepts and logs; each call is recorded in calls.
 */
public class AppsFlyerLib extends BroadcastReceiver {
    private static final String TAG = "AppsFlyerLib";
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void setAppsFlyerKey(String key) {
        record("setAppsFlyerKey " + key);
    }

    public static void sendTracking(Context context) {
        // Records only; the AppsFlyer SDK sends an install event to its servers.
        record("sendTracking");
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        record("trackEvent " + eventName + " " + eventValues);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        record("onReceive " + intent.getStringExtra("referrer"));
    }

    private static void record(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }
}
