/*
 * Builds full-screen, non-cancelable confirmation dialogs with a title, a message and two buttons.
 * A caller fills an ActionDialogBuilder through its chained setters and calls create(), which
 * hands the builder to a fresh ActionDialog; buildDialog then inflates the layout and copies the
 * builder's values into the views. Each button always dismisses the dialog first and then runs the
 * caller's listener, if one was set. create() only returns the Dialog, so showing it is left to
 * the caller.
 */
package vn.lanbevan.sdk.payment.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import vn.lanbevan.mobo.sdk.R;

public class ActionDialog {
    /**
     * Kept as a field so the click listeners built later in buildDialog can dismiss the same
     * instance they belong to.
     */
    private Dialog dialog;

    /**
     * Reads every value from the builder once, so builder changes made after create() do not reach
     * this dialog.
     */
    private Dialog buildDialog(final ActionDialogBuilder builder) {
        dialog = new Dialog(builder.context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.setContentView(R.layout.payment_action_dialog);
        dialog.setCancelable(false);
        // The dialog is not cancelable, so the back key and outside touches do nothing and the two
        // buttons are the only way to close it.
        TextView tvTitle = (TextView) dialog.findViewById(R.id.dlg_action_tv_title);
        TextView tvContent = (TextView) dialog.findViewById(R.id.dlg_action_tv_message);
        TextView tvNegative = (TextView) dialog.findViewById(R.id.dlg_action_cancel_button);
        TextView tvPositive = (TextView) dialog.findViewById(R.id.dlg_action_ok_button);
        if (!TextUtils.isEmpty(builder.title)) {
            tvTitle.setText(builder.title);
        }
        else {
            // INVISIBLE rather than GONE keeps the title's space, so the layout does not shift
            // when there is no title.
            tvTitle.setVisibility(View.INVISIBLE);
        }
        // Set without a check, so a null or empty content leaves the message view blank.
        tvContent.setText(builder.content);
        if (!TextUtils.isEmpty(builder.positiveText)) {
            tvPositive.setText(builder.positiveText);
        }
        else {
            // An empty or null button label falls back to the shared string resource, so each
            // button always shows text.
            tvPositive.setText(builder.context.getString(R.string.dlg_ok));
        }
        if (!TextUtils.isEmpty(builder.negativeText)) {
            tvNegative.setText(builder.negativeText);
        }
        else {
            tvNegative.setText(builder.context.getString(R.string.dlg_cancel));
        }
        // With no listener the button still closes the dialog.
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
                    // Dismissal comes before the callback, so a listener that opens another dialog
                    // does not stack it on this one.
                    dialog.dismiss();
                    builder.positiveListener.onClick(v);
                }
            });
        }
        if (builder.negativeListener == null) {
            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        else {
            tvNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    builder.negativeListener.onClick(v);
                }
            });
        }
        return dialog;
    }

    /**
     * Collects the values for one dialog. There is no setter for the negative listener, so the
     * cancel button only dismisses unless that field is set some other way.
     */
    public static class ActionDialogBuilder {
        private Context context;

        private String title;
        private String content;
        private String positiveText;
        private String negativeText;
        private View.OnClickListener positiveListener;
        private View.OnClickListener negativeListener;

        public ActionDialogBuilder(Context context) {
            this.context = context;
        }

        public ActionDialogBuilder setPositiveListener(View.OnClickListener positiveListener) {
            this.positiveListener = positiveListener;
            return this;
        }

        public ActionDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public ActionDialogBuilder setContent(String content) {
            this.content = content;
            return this;
        }

        public ActionDialogBuilder setPositiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public ActionDialogBuilder setNegativeText(String text) {
            this.negativeText = text;
            return this;
        }

        /**
         * Each call makes a new ActionDialog and a new Dialog, so one builder can produce several
         * independent dialogs.
         */
        public Dialog create() {
            ActionDialog dialog = new ActionDialog();
            return dialog.buildDialog(this);
        }
    }
}
