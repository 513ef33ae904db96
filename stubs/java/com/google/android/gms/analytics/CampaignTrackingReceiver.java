// Stand-in for com.google.android.gms.analytics.CampaignTrackingReceiver of Google Play services analytics.
package com.google.android.gms.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Accepts and logs; each referrer received is recorded in referrers.
 */
public class CampaignTrackingReceiver extends BroadcastReceiver {
    public static final List<String> referrers = Collections.synchronizedList(new ArrayList<String>());

    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.d("CampaignTrackingReceiver", "onReceive " + referrer);
        referrers.add(referrer);
    }
}
