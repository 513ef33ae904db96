/*
 * Lists the accounts already authorized on this device. Tapping one copies its phone, id, token,
 * name and active flag into UserSession, saves them, and passes control to WelcomeMessageLoader
 * through GuiManager2. The other-account text opens LoginPhoneView instead, and close hides the
 * layer.
 */
package vn.lanbevan.mobo.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import vn.lanbevan.mobo.data.ModelAuthorizeDevice;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.ResourceHelper;

/**
 * Lists the accounts authorized on this device. A pick logs in with that account; the other
 * choice opens the phone login.
 */
public class SingleSignOnView extends LayerBase implements AdapterView.OnItemClickListener {

	private Activity activity;
	private List<ModelAuthorizeDevice> accounts;
	private View otherAccountText;
	private View closeButton;

	public SingleSignOnView(Activity activity, List<ModelAuthorizeDevice> accounts) {
		super(activity);
		this.name = "layerSingleSignOn";
		this.activity = activity;
		this.accounts = accounts;
		parentView = LayoutInflater.from(activity).inflate(ResourceHelper.getLayoutId("sdk_mobo_single_sign_on"), null);
		addView(parentView);

		ListView listView = (ListView) parentView.findViewById(ResourceHelper.getIdId("sso_list"));
		listView.setAdapter(new SignOnAdapter(activity, accounts));
		listView.setOnItemClickListener(this);
		otherAccountText = parentView.findViewById(ResourceHelper.getIdId("sso_other_account"));
		closeButton = parentView.findViewById(ResourceHelper.getIdId("sso_close"));
		otherAccountText.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		MEUtil.applyFontToViews(parentView);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds this same list, so the click position indexes it directly.
		ModelAuthorizeDevice account = accounts.get(position);
		UserSession.getInstance().setPhone(account.getPhone());
		UserSession.getInstance().setUserId(account.getMoboId());
		UserSession.getInstance().setAccessToken(account.getAccessToken());
		UserSession.getInstance().setFullname(account.getFullName());
		UserSession.getInstance().setActive(account.isActive());
		// Saved only after every field is set, so the stored session describes one account and not
		// a mix with the previous one.
		UserSession.getInstance().save();
		// Hands the logged-in session to the welcome flow instead of closing this layer directly.
		GuiManager2.getInstance().onMeLayerReady(new WelcomeMessageLoader(activity));
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v == otherAccountText) {
			GuiManager2.getInstance().showDialog(new LoginPhoneView(activity));
		} else if (v == closeButton) {
			closeButtonPressed();
		}
	}
}
