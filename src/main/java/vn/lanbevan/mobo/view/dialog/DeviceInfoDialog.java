/*
 * Shows a given info string in a full-screen translucent dialog that the close view or the back
 * key dismisses.
 */
package vn.lanbevan.mobo.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import vn.lanbevan.mobo.util.ResourceHelper;

/**
 * Shows the device and SDK information typed out by the login screen's special input.
 */
public class DeviceInfoDialog extends Dialog {

	public DeviceInfoDialog(Context context, String info) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		setContentView(ResourceHelper.getLayoutId("sdk_mobo_dialog_device_info"));
		// Cancelable, so the back key closes it as well as the close view.
		setCancelable(true);
		((TextView) findViewById(ResourceHelper.getIdId("device_info_text"))).setText(info);
		findViewById(ResourceHelper.getIdId("device_info_close")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
