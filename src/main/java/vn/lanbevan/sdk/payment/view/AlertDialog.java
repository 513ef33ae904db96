/*
 * Builds full-screen, non-cancelable alert dialogs that show a title, a message and one button. It
 * follows the same builder flow as ActionDialog: setters fill an AlertDialogBuilder, and create()
 * passes it to a new AlertDialog whose buildDialog inflates the one-button layout. The button
 * always dismisses the dialog, then runs the optional listener.
 */
package vn.lanbevan.sdk.payment.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.R;

public class AlertDialog {
    /**
     * Held so the button's listener can dismiss this exact dialog.
     */
    private Dialog dialog;

    private Dialog buildDialog(final AlertDialog.AlertDialogBuilder builder) {
        dialog = new Dialog(builder.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.payment_alert_dialog);
        dialog.setCancelable(false);
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dlg_submit_tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.dlg_submit_tv_message);
        TextView tvPositive = (TextView) dialog.findViewById(R.id.dlg_submit_button);
        if (!TextUtils.isEmpty(builder.title)) {
            tvTitle.setText(builder.title);
        }
        else {
            // INVISIBLE keeps the title's room in the layout when no title is given.
            tvTitle.setVisibility(View.INVISIBLE);
        }
        tvContent.setText(builder.content);
        if (!TextUtils.isEmpty(builder.positiveText)) {
            tvPositive.setText(builder.positiveText);
        }
        else {
            // A null or empty label becomes the default OK string.
            tvPositive.setText(builder.context.getString(R.string.dlg_ok));
        }
        // Without a listener the button only closes the dialog; back and outside touches cannot
        // close it because it is not cancelable.
        if (builder.positiveListener == null) {
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        else {
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is dismissed before the listener runs.
                    dialog.dismiss();
                    builder.positiveListener.onClick(v);
                }
            });
        }
        return dialog;
    }

    public static class AlertDialogBuilder {
        private Context context;

        private String title;
        private String content;
        private String positiveText;
        private View.OnClickListener positiveListener;

        public AlertDialogBuilder(Context context) {
            this.context = context;
        }

        public AlertDialogBuilder setPositiveListener(View.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public AlertDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public AlertDialogBuilder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        /**
         * Returns an unshown Dialog; the caller must call show().
         */
        public Dialog create() {
            AlertDialog dialog = new AlertDialog();
            return dialog.buildDialog(this);
        }
    }
}
