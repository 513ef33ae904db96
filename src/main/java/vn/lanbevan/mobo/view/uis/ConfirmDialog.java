package vn.lanbevan.mobo.view.uis;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import vn.lanbevan.mobo.util.ResourceHelper;

/**
 * Full-screen translucent dialog with a title, a message and one or two buttons. A click on a
 * button closes the dialog and reports the button's index (0 for the first label) with the tag.
 */
public class ConfirmDialog extends Dialog implements View.OnClickListener {

	public interface DialogListener {
		void onDialogButtonClick(ConfirmDialog dialog, int tag, int button);
	}

	/**
	 * SMS text and number of a manual activation. Set before the dialog is built; the next dialog
	 * built shows them once and clears them.
	 */
	public static String content;
	public static String phone;

	public int tag;
	public TextView contentText;
	private DialogListener listener;
	private Button button0, button1;

	public ConfirmDialog(Context context, String title, String message, String button, DialogListener listener) {
		this(context, title, message, button, null, listener);
	}

	public ConfirmDialog(Context context, String title, String message, String leftButton, String rightButton,
			DialogListener listener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		this.listener = listener;
		setContentView(ResourceHelper.getLayoutId("sdk_mobo_dialog_confirm"));
		// Back does not close it, so it ends through a button, which reports to the listener.
		setCancelable(false);

		((TextView) findViewById(ResourceHelper.getIdId("confirm_dialog_title"))).setText(title);
		contentText = (TextView) findViewById(ResourceHelper.getIdId("confirm_dialog_message"));
		contentText.setText(message);

		TextView smsText = (TextView) findViewById(ResourceHelper.getIdId("confirm_dialog_sms"));
		// The SMS line appears only when content is set; a null phone prints as empty.
		if (!TextUtils.isEmpty(content)) {
			smsText.setText(String.format(context.getString(ResourceHelper.getStringId("ConfirmDialog_sms")), content,
					phone == null ? "" : phone));
			smsText.setVisibility(View.VISIBLE);
		}

		button0 = (Button) findViewById(ResourceHelper.getIdId("confirm_dialog_button0"));
		button1 = (Button) findViewById(ResourceHelper.getIdId("confirm_dialog_button1"));
		button0.setText(leftButton);
		button0.setOnClickListener(this);
		// A null right label hides the second button, giving a one-button dialog.
		if (rightButton != null) {
			button1.setText(rightButton);
			button1.setOnClickListener(this);
		} else {
			button1.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, so a new dialog the listener opens is
		// not under this one.
		dismiss();
		if (listener != null) {
			// Any view other than button1 reports 0.
			listener.onDialogButtonClick(this, tag, v == button1 ? 1 : 0);
		}
	}
}
