/*
 * Shows and hides a single app-wide spinner dialog through static methods and static state. show()
 * first hides any current spinner, sets a pending flag and posts the creation of a new dialog to a
 * Handler; hide() dismisses any showing dialog and clears the flag. Because creation is posted, a
 * hide() that runs before the posted task makes it do nothing.
 */
package vn.lanbevan.sdk.payment.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import vn.lanbevan.mobo.sdk.R;

public class WaitingDialog {

    /**
     * True between show() and the next hide(); the posted task checks it so a cancelled show adds
     * no dialog.
     */
    private static boolean pending = false;
    /**
     * Static, so one spinner exists at a time across all callers.
     */
    private static Dialog dialog;

    public static void show(final Context context) {
        // hide the waiting dialog first
        WaitingDialog.hide();
        pending = true;
        // new Handler() binds to the calling thread's Looper, so show() must run on a thread that
        // has one, normally the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After two shows in a row the second task finds the first dialog showing and adds none.
                if (pending && (dialog == null || !dialog.isShowing())) {
                    dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
                    dialog.setContentView(R.layout.payment_waiting_dialog);
                    // Unlike the other dialogs this one is cancelable, so the back key can close
                    // it without going through hide().
                    dialog.setCancelable(true);
                    ImageView waitingImage = (ImageView) dialog.findViewById(R.id.dlg_iv_waiting);
                    Animation rotate = AnimationUtils.loadAnimation(context, R.anim.payment_dlg_rotate_waiting);
                    waitingImage.startAnimation(rotate);
                    if (dialog != null && !dialog.isShowing()) {
                        dialog.show();
                    }
                }
            }
        }, 0);
    }

    public static void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Cleared so the next posted task sees no dialog and builds a fresh one.
            dialog = null;
        }
        // Reset even when nothing was showing, cancelling a posted task that has not run yet.
        pending = false;
    }
}
