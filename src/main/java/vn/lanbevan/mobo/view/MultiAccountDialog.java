/*
 * Lists LoginPhoneView.PhoneEntry accounts and reports the user's choice to a ResultListener as a
 * string. Tapping a row sends that row's MoboId from the adapter, the retype button sends "-1",
 * and the cancel button sends nothing; in each case the dialog is cancelled afterwards.
 */
package vn.lanbevan.mobo.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.zenvenix.lib.ResultListener;

public class MultiAccountDialog extends Dialog implements View.OnClickListener,AdapterView.OnItemClickListener {

	private ResultListener<String> listenner = null;
	private TextView retypeButton, cancelButton;
	private ListView listView;
	private ArrayList<LoginPhoneView.PhoneEntry> accounts;
	private MultiAccountAdapter adapter;
	public MultiAccountDialog(Context context, ArrayList<LoginPhoneView.PhoneEntry> accounts, ResultListener<String> listenner) {
		// Full-screen translucent theme with no title bar, and ADJUST_RESIZE resizes the window
		// when the soft keyboard opens.
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		this.listenner = listenner;
		this.accounts = accounts;
		// Must come before initView, which looks up the buttons and the list inside this layout.
		setContentView(ResourceHelper.getLayoutId("sdk_mobo_dialog_multi_account"));
		initView();
		// The adapter is built with the activity held by MoboSDK rather than with the dialog's own
		// context.
		adapter=new MultiAccountAdapter(MoboSDK.getInstance().getActivity(), accounts);
		listView.setAdapter(adapter);
	}

	private void initView() {
		cancelButton = (TextView) findViewById(ResourceHelper.getIdId("multi_account_btn_cancel"));
		retypeButton = (TextView) findViewById(ResourceHelper.getIdId("multi_account_btn_retype"));
		listView = (ListView) findViewById(ResourceHelper.getIdId("multi_account_list_country"));
		cancelButton.setOnClickListener(this);
		retypeButton.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == cancelButton) {
			// Closes the dialog without calling the listener.
			cancel();
		} else if (v == retypeButton) {
			// "-1" tells the listener the user chose to retype
			listenner.onSuccess("-1");
			cancel();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The listener is called before the dialog closes and receives whatever
		// MultiAccountAdapter.getMoboId returns for the tapped position.
		listenner.onSuccess(adapter.getMoboId(position));
		cancel();
	}
}
