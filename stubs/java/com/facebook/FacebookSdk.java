// Stand-in for com.facebook.FacebookSdk of the Facebook SDK 4.x.
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    public static void sdkInitialize(Context applicationContext) {
        // Only logs, where Facebook's sets up the SDK.
        Log.d("FacebookSdk", "sdkInitialize");
    }
}
