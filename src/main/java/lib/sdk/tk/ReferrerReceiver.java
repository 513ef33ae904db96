package lib.sdk.tk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import lib.sdk.tracking.Tracking;

/**
 * Keeps the Play install referrer; the install tracking sends it as "storeCallback".
 */
public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // This overwrites any earlier value, and a broadcast without the extra sets it to null.
        Tracking.instance().referrer = intent.getStringExtra("referrer");
    }
}
