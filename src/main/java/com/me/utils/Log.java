/*
 * Writes debug lines to logcat under the fixed tag "com.me", and shows a notice dialog built from
 * the dlg_notice, dlg_server_disconnect and dlg_close strings with a single positive button.
 */
package com.me.utils;

import android.app.Activity;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.view.AlertDialog;

public class Log {
    private static final String TAG = "com.me";

    public static void debug(String content) {
        android.util.Log.d(TAG, content);
    }

    public static void showDisconnectAlert(Activity activity) {
        new AlertDialog.AlertDialogBuilder(activity)
                .setTitle(activity.getString(R.string.dlg_notice))
                .setContent(activity.getString(R.string.dlg_server_disconnect))
                .setPositiveText(activity.getString(R.string.dlg_close))
                .create()
                .show();
    }
}
