// Stand-in for com.google.android.gcm.GCMBroadcastReceiver of the GCM client library (declared in the manifest).
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * No GCM messages arrive here: GCMRegistrar hands registration answers to the app's service.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("GCMBroadcastReceiver", "onReceive " + intent.getAction());
    }
}
