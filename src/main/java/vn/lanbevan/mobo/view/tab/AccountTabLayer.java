/*
 * Builds the account tab from the session as it is at construction: name, id, phone and activation
 * status. It then hides the buttons that do not apply. Settings, activation and profile-picture
 * clicks each open a new layer through GuiManager2. An account without a phone is sent to
 * GuestPhoneView before it can be activated.
 */
package vn.lanbevan.mobo.view.tab;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import vn.lanbevan.mobo.data.ModelSettings;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.GuestPhoneView;
import vn.lanbevan.mobo.view.ImagePickerView;
import vn.lanbevan.mobo.view.LayerActiveAccount;
import vn.lanbevan.mobo.view.SettingLayer;

/**
 * Account tab of the game panel: the account in use and the ways to the settings, the account
 * activation and the profile picture.
 */
public class AccountTabLayer extends RelativeLayout implements View.OnClickListener {

	private View settingButton, activeButton, avatarButton;

	public AccountTabLayer(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(ResourceHelper.getLayoutId("sdk_mobo_tab_account"), null);
		// Fills the tab's width and takes only the height its content needs.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// The session is read once here, so the labels do not change if the session changes while
		// the tab is shown.
		UserSession session = UserSession.getInstance();
		((TextView) view.findViewById(ResourceHelper.getIdId("account_tab_name"))).setText(session.getAccountName());
		((TextView) view.findViewById(ResourceHelper.getIdId("account_tab_id"))).setText("MoboID: " + session.getUserId());
		((TextView) view.findViewById(ResourceHelper.getIdId("account_tab_phone"))).setText(session.getPhone());
		((TextView) view.findViewById(ResourceHelper.getIdId("account_tab_status"))).setText(ResourceHelper
				.getStringId(session.isActive() ? "AccountTabLayer_active" : "AccountTabLayer_not_active"));

		settingButton = view.findViewById(ResourceHelper.getIdId("account_tab_setting"));
		activeButton = view.findViewById(ResourceHelper.getIdId("account_tab_active"));
		avatarButton = view.findViewById(ResourceHelper.getIdId("account_tab_avatar"));
		settingButton.setOnClickListener(this);
		activeButton.setOnClickListener(this);
		avatarButton.setOnClickListener(this);
		// An account that is already active has no activation button.
		if (session.isActive())
			activeButton.setVisibility(View.GONE);
		// The profile-picture button is shown only when the settings flag for the Me button is on.
		if (!ModelSettings.getInstance().isMeButtonEnabled())
			avatarButton.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		if (v == settingButton) {
			GuiManager2.getInstance().showDialog(new SettingLayer(getContext()));
		} else if (v == activeButton) {
			// As the payment's activation request: a guest without a phone first gives one.
			if (TextUtils.isEmpty(UserSession.getInstance().getPhone())) {
				// A null or empty phone counts as missing.
				GuiManager2.getInstance().showDialog(new GuestPhoneView(getContext()));
			} else {
				GuiManager2.getInstance().showDialog(new LayerActiveAccount(getContext()));
			}
		} else if (v == avatarButton) {
			// Mode 1 gives the picker its general title rather than the activation one used for
			// mode 2.
			GuiManager2.getInstance().showDialog(new ImagePickerView(getContext(), 1));
		}
	}
}
