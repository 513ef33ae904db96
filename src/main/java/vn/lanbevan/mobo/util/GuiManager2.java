/*
 * Keeps one shared manager that shows SDK screens in a single GuiLayer, builds simple pop-up
 * dialogs, sets the language and drives the floating button through METouchService. Screens go
 * through showDialog, which hides the keyboard and the floating button and records the layer as
 * currentDialog unless a payment screen is up. Device authorization sends its result as a Message
 * to a static Handler, and the Message's arg1 decides whether to store an account, open phone
 * login, load the welcome screen or list accounts. Button and recording commands all reuse one
 * static Intent: each sets its "mebtn" extra and sends the Intent to the service with
 * startService. Most methods read the activity from MoboSDK at call time.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Locale;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ModelAuthorizeDevice;
import vn.lanbevan.mobo.data.ModelRequestInfo;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.view.GameListLayer;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.METouchService;
import vn.lanbevan.mobo.view.SingleSignOnView;
import vn.lanbevan.mobo.view.WelcomeMessageLayer;
import vn.lanbevan.mobo.view.WelcomeMessageLoader;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.lanbevan.mobo.view.uis.GuiLayer;
import vn.zenvenix.lib.ResultListener;

public class GuiManager2 {
	private static GuiManager2 instance;
	private GuiLayer guiLayer;
	private GameListLayer languageSelector;
	private Dialog httpFailDialog;
	/**
	 * Holds the last dialog built by ShowActionDiaLog, ShowForceActionDiaLog or showOkDialog; each
	 * call overwrites it, so it refers only to the newest one. createOkDialog and showOKDialog
	 * keep their dialogs local and never touch it.
	 */
	public static Dialog dialog;
	/**
	 * Set by showMeButton; showDialog reads it to decide whether to hide the button before a layer
	 * appears.
	 */
	private static boolean meButtonShown = false;
	public static boolean skipDialogCheck = false;
	public static boolean meButtonEnabled = true;
	/**
	 * Shared Intent for METouchService, built on demand by ensureMeIntent from the activity
	 * MoboSDK holds at that moment.
	 */
	public static Intent meIntent = null;
	/**
	 * Layer last shown by showDialog; hideKeyboard takes its window token and showCurrentDialog
	 * shows it again.
	 */
	private LayerBase currentDialog;

	/**
	 * Gets messages from the authorize callback and acts on them on the thread this handler was
	 * built on. msg.arg1 picks the branch: 1 stores the first authorized account, 2 opens phone
	 * login, 3 goes to the welcome loader, 4 lists the accounts to pick from.
	 */
	private static Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Activity activity = MoboSDK.getInstance().getActivity();
			switch(msg.arg1){
			case 2:
				// Uses the static instance directly; authorizeDevice, the only sender in this
				// file, runs on that instance, so it is already set.
				GuiManager2.instance.showDialog(new LoginPhoneView(activity));
				break;
			case 3:
				GuiManager2.getInstance().onMeLayerReady(new WelcomeMessageLoader(activity));
				break;
			case 4:
				// msg.obj holds every account from the response, and SingleSignOnView lets the
				// user pick one of them.
				GuiManager2.getInstance().onMeLayerReady(new SingleSignOnView(activity, (List<ModelAuthorizeDevice>) msg.obj));
				break;
			case 1:
				@SuppressWarnings("unchecked")
				List<ModelAuthorizeDevice> listData = (List<ModelAuthorizeDevice>) msg.obj;
				// The sender uses arg1 1 only with a non-empty list, so index 0 exists; only the
				// first account is stored, even when the cache path sent several.
				UserSession.getInstance().setPhone(listData.get(0).getPhone());
				UserSession.getInstance().setUserId(listData.get(0).getMoboId());
				UserSession.getInstance().setAccessToken(listData.get(0).getAccessToken());
				UserSession.getInstance().setFullname(listData.get(0).getFullName());
				UserSession.getInstance().setActive(listData.get(0).isActive());
				UserSession.getInstance().save();
				GuiManager2.getInstance().onMeLayerReady(new WelcomeMessageLoader(activity.getApplicationContext()));
			}
		}
	};
	
	private GuiManager2() {
		// The GuiLayer is bound to the activity MoboSDK holds on the first getInstance call;
		// resetGuiLayer rebuilds it for the current one.
		guiLayer = new GuiLayer(MoboSDK.getInstance().getActivity());
	}

	public static GuiManager2 getInstance() {
		// Created lazily on first use; every later call returns the same object.
		if (instance == null)
			instance = new GuiManager2();
		return instance;
	}

	/**
	 * call every time before use meIntent
	 */
	public static void ensureMeIntent() {
		if (GuiManager2.meIntent == null) {
			// Built once and reused, so extras put on it earlier stay on it; each command
			// overwrites the "mebtn" key.
			GuiManager2.meIntent = new Intent(MoboSDK.getInstance().getActivity(),
					METouchService.class);
		}
	}

	/**
	 * save language to local storage
	 * @param langCode  - 0: vi, 1: en
	 */
	private void saveLanguage(int langCode) {
		PrefsStore.putInt2("mobo_language", langCode);
	}

	/**
	 * Shows a full-screen translucent dialog with a title, a message and two buttons, and stores
	 * it in the static dialog field. The buttons only run the given listeners and do not close the
	 * dialog themselves, so a listener must dismiss it through the returned Dialog; the back key
	 * still cancels it because it is cancelable.
	 */
	public Dialog ShowActionDiaLog(String title, String message, String yesText, String noText, 
			View.OnClickListener yesClick, View.OnClickListener noClick){
		Activity activity = MoboSDK.getInstance().getActivity();

		dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(ResourceHelper.getLayoutId("sdk_mobo_dialog_action"));
		dialog.setCancelable(true);

		TextView tvMoboDialogTitle = (TextView)dialog.findViewById(ResourceHelper.getIdId("tvMoboDialogTitle"));
		TextView tvDialogMessage = (TextView) dialog.findViewById(ResourceHelper.getIdId("tvDialogMessage"));
		TextView btnMoboDialog1 = (TextView) dialog.findViewById(ResourceHelper.getIdId("btnMoboDialog1"));
		TextView btnMoboDialog2 = (TextView) dialog.findViewById(ResourceHelper.getIdId("btnMoboDialog2"));
		
		tvMoboDialogTitle.setText(title);
		tvDialogMessage.setText(message);
		btnMoboDialog1.setText(yesText);
		btnMoboDialog2.setText(noText);

		btnMoboDialog1.setOnClickListener(yesClick);
		btnMoboDialog2.setOnClickListener(noClick);

		dialog.show();
		return dialog;
	}
	
	/**
	 * Same pattern with one button and its own layout, but not cancelable, so the back key does
	 * not close it and yesClick alone decides what happens next.
	 */
	public Dialog ShowForceActionDiaLog(String title, String message, String yesText,
			View.OnClickListener yesClick){
		Activity activity = MoboSDK.getInstance().getActivity();

		dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(ResourceHelper.getLayoutId("sdk_mobo_dialog_action_force_update"));
		dialog.setCancelable(false);

		TextView tvMoboDialogTitle = (TextView)dialog.findViewById(ResourceHelper.getIdId("tvMoboDialogTitleForeUpdate"));
		TextView tvDialogMessage = (TextView) dialog.findViewById(ResourceHelper.getIdId("tvDialogMessageForceUpdate"));
		TextView btnMoboDialog1 = (TextView) dialog.findViewById(ResourceHelper.getIdId("btnMoboDialog1ForceUpdate"));
		
		tvMoboDialogTitle.setText(title);
		tvDialogMessage.setText(message);
		btnMoboDialog1.setText(yesText);

		btnMoboDialog1.setOnClickListener(yesClick);

		dialog.show();
		return dialog;
	}
	
	/**
	 * Builds an OK dialog whose button cancels it, but does not show it; the caller decides when,
	 * as showGetHttpFail does. It is not stored in the static dialog field.
	 */
	public Dialog createOkDialog(String message, String title, String ok) {
		Activity activity = MoboSDK.getInstance().getActivity();
		
		final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(ResourceHelper.getLayoutId("sdk_mobo_dialog_ok"));
		dialog.setCancelable(true);

		TextView dialogTitle = (TextView)dialog.findViewById(ResourceHelper.getIdId("tvMoboDialogTitle"));
		TextView dialogMsg = (TextView) dialog.findViewById(ResourceHelper.getIdId("tvDialogMessage"));
		TextView btnOk = (TextView)dialog.findViewById(ResourceHelper.getIdId("well_come_text_header"));

		dialogTitle.setText(title);
		dialogMsg.setText(message);
		btnOk.setText(ok);

		btnOk.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
		
		return dialog;
	}
	
	
	/**
	 * Shows an OK dialog at once and stores it in the static dialog field; onOK is the button's
	 * only action, so the dialog stays open unless onOK closes it, for example through
	 * GuiManager2.dialog.
	 */
	public void showOkDialog(String message, String title, String ok, 
			View.OnClickListener onOK) {
		Activity activity = MoboSDK.getInstance().getActivity();

		dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(ResourceHelper.getLayoutId("sdk_mobo_dialog_ok"));
		dialog.setCancelable(true);

		TextView dialogTitle = (TextView)dialog.findViewById(ResourceHelper.getIdId("tvMoboDialogTitle"));
		TextView dialogMsg = (TextView) dialog.findViewById(ResourceHelper.getIdId("tvDialogMessage"));
		TextView btnOk = (TextView)dialog.findViewById(ResourceHelper.getIdId("well_come_text_header"));

		dialogTitle.setText(title);
		dialogMsg.setText(message);
		btnOk.setText(ok);

		btnOk.setOnClickListener(onOK);
		dialog.show();
	}

	/**
	 * Hides the keyboard first, because the window token comes from the layer that was current
	 * before this one. Nothing is shown while MEUtil.paymentShowing is set, and then currentDialog is left
	 * unchanged.
	 */
	public void showDialog(LayerBase layer) {
		this.hideKeyboard();
		if(!MEUtil.paymentShowing){
			// Once showMeButton has run, the floating button is hidden before each layer appears.
			if (meButtonShown) hideMeButton();
			currentDialog = layer;
			this.guiLayer.setLayer(layer);
			this.guiLayer.show();
		}
	}

	/**
	 * Java picks this overload for any argument typed WelcomeMessageLoader, as in the handler's
	 * cases 1 and 3, so those calls do not reach showDialog.
	 */
	public void onMeLayerReady(WelcomeMessageLoader layer) {
	}

	public void onMeLayerReady(LayerBase layer) {
		showDialog(layer);
	}

	/**
	 * The loader shows its welcome layer itself once the level has arrived, so there is nothing
	 * to show yet.
	 */
	public void showDialog(WelcomeMessageLoader loader) {
	}

	/**
	 * With fromSession, asks ApiClient to authorize the stored access token (an empty string when
	 * there is none) and routes the answer through mHandler; without it, opens phone login right
	 * away. cache decides the branch: several accounts with cache false list them (4); one
	 * account, or any number with cache true, stores the first (1); none with cache loads the
	 * welcome screen (3); none without cache opens phone login (2). Example: two accounts with
	 * cache false give 4, with cache true give 1.
	 */
	public void authorizeDevice(final boolean fromSession, final boolean cache) {
		Activity activity = MoboSDK.getInstance().getActivity();
		
		if(fromSession){
			//Requesting the info that user profile
			String accessToken = UserSession.getInstance().getAccessToken();
			accessToken = accessToken == null ? "" : accessToken;
			ApiClient.getInstance().authorizeDevice(accessToken, new ResultListener<String>(){

				@Override
				public void onFail(String error) {
					Logger2.getInstance().error("GuiManager", "Authorize device onFail: " + error);
					// A failed request only logs and hides the floating button; no screen is
					// shown.
					hideMeButton();
				}

				@Override
				public void onSuccess(String data) {
					vn.zenvenix.lib.Message msgResult = vn.zenvenix.lib.Message.fromJson(data, vn.zenvenix.lib.Message.class);
					//check account info
					List<ModelAuthorizeDevice> listData = null;
					// Only a response whose code is "500010" and that carries data is parsed into
					// accounts; any other answer counts as no accounts.
					if(msgResult != null && "500010".equals(msgResult.getCode()) 
							&& msgResult.getData() != null){
						//parse data
						listData = msgResult.getDataObject(new TypeToken<List<ModelAuthorizeDevice>>() {}.getType());
					} 

					Message mgs = new Message();
					if(listData != null && listData.size() > 0){
						// Without a stored session and with several accounts, the user picks one.
						mgs.arg1 = listData.size() > 1 && !cache ? 4 : 1;
						mgs.obj = listData;
						// Posting to mHandler moves the screen change onto the handler's thread,
						// whatever thread calls onSuccess.
						mHandler.sendMessage(mgs);
					}else if(cache){
						mgs.arg1 = 3;	
						mHandler.sendMessage(mgs);
					}else{
						mgs.arg1 = 2;
						mHandler.sendMessage(mgs);
					}
				}
			});
		}else{
				this.showDialog(new LoginPhoneView(activity));
		}
	}

	public void saveCountry(String country) {
		PrefsStore.writeString("country", country);
	}

	/**
	 * Code 0 switches requests and the activity's resources to Vietnamese, 1 to English; any other
	 * code changes neither, yet it is still saved and followed by the same refresh steps. The
	 * bundle comes fresh from PhoneInfo, so "lang" is set on it before ApiClient receives it.
	 */
	public void setLanguage2(int languageCode) {
		Bundle bundle = PhoneInfo.getInstance().buildSdkBundle();
		if (languageCode == 0) {
			// vi
			bundle.putString("lang", "vi");
			ModelRequestInfo.getInstance().setLanguage("vi");
			Configuration conf = new Configuration();
			conf.locale = new Locale("vi");
			// updateConfiguration changes the base context's resources in place, so strings loaded
			// after this come in the new locale.
			MoboSDK.getInstance().getActivity().getBaseContext().getResources().updateConfiguration(conf, MoboSDK.getInstance().getActivity().getBaseContext().getResources().getDisplayMetrics());
		} else if (languageCode == 1) {
			// en
			bundle.putString("lang", "en");
			ModelRequestInfo.getInstance().setLanguage("en");
			Configuration conf = new Configuration();
			conf.locale = new Locale("en");
			MoboSDK.getInstance().getActivity().getBaseContext().getResources().updateConfiguration(conf, MoboSDK.getInstance().getActivity().getBaseContext().getResources().getDisplayMetrics());
		}

		saveLanguage(languageCode);
		ApiClient.getInstance().setParams(bundle);
		String session = UserSession.getInstance().getAccessToken();
		String moboID = UserSession.getInstance().getUserId();
		// The payment callback data is refreshed from the current session after the request params
		// change.
		MoboSDK.getInstance().setJsonForPaymentCallback(session, moboID);
		onLanguageChanged();
	}

	/**
	 * Dismisses the current GuiLayer and replaces it with one bound to the activity MoboSDK holds
	 * now; currentDialog is kept, so showCurrentDialog can show it again on the new layer.
	 */
	public void resetGuiLayer() {
		if(guiLayer != null){
			guiLayer.dismiss();
			guiLayer = new GuiLayer(MoboSDK.getInstance().getActivity());
		}
	}

	public void onLanguageChanged() {
	}

	public LayerBase getCurrentDialog(){
		return this.currentDialog;
	}

	public void hideGuiLayer() {
		if (guiLayer != null) {
			// Hiding is posted to the UI thread, so this may be called from any thread; the hide
			// happens later, not before this returns.
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GuiManager2.this.guiLayer.hide();
				}
			});
		}
	}

	public void hideKeyboard() {
		// Runs only once a layer has been shown; that layer's window token tells the input method
		// which window's keyboard to close.
		if (GuiManager2.getInstance().getCurrentDialog() != null) {
			InputMethodManager imm = (InputMethodManager) MoboSDK.getInstance().getActivity()
					.getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(GuiManager2.getInstance().getCurrentDialog().getWindowToken(),
					0);
		}
	}

	public GuiLayer getGuiLayer() {
		return guiLayer;
	}

	/**
	 * Dialogs are allowed only when neither a layer is showing nor paymentShowing is set.
	 */
	public boolean isDialogAllowed() {
		return (!LayerBase.showLayerFlag && !MEUtil.paymentShowing);
	}


	/**
	 * Marks the button disabled, sets menuState to 2 and sends "hideMebtn" to METouchService;
	 * startService delivers the command to the running service or starts it first.
	 */
	public void hideMeButton() {
		GuiManager2.meButtonEnabled = false;
		METouchService.menuState = 2;
		Bundle bundle = new Bundle();
		bundle.putString("mebtn", "hideMebtn");
		GuiManager2.ensureMeIntent();
		GuiManager2.meIntent.putExtras(bundle);
		MoboSDK.getInstance().getActivity().startService(GuiManager2.meIntent);
	}
	
	/**
	 * Same as hideMeButton, except that the command is "hideMebtnonPause", so the service receives
	 * a different command for the pause case.
	 */
	public void hideMeButtonOnPause(){
		GuiManager2.meButtonEnabled = false;
		METouchService.menuState = 2;
		Bundle bundle = new Bundle();
		bundle.putString("mebtn", "hideMebtnonPause");
		GuiManager2.ensureMeIntent();
		GuiManager2.meIntent.putExtras(bundle);
		MoboSDK.getInstance().getActivity().startService(GuiManager2.meIntent);
	}

	/**
	 * Stops METouchService through the shared intent; stopService matches the service by its
	 * class, so the extras on the intent do not matter.
	 */
	public void stopMeService() {
		GuiManager2.ensureMeIntent();
		MoboSDK.getInstance().getActivity().stopService(meIntent);
	}

	/**
	 * Sends "start_record" to METouchService; does nothing when MoboSDK has no activity.
	 * stopRecord below sends "stop_record" under the same check.
	 */
	public void startRecord() {
		if (MoboSDK.getInstance().getActivity() != null) {
			Bundle bundle = new Bundle();
			bundle.putString("mebtn", "start_record");
			GuiManager2.ensureMeIntent();
			GuiManager2.meIntent.putExtras(bundle);
			MoboSDK.getInstance().getActivity().startService(GuiManager2.meIntent);
		}
	}

	public void stopRecord() {
		if (MoboSDK.getInstance().getActivity() != null) {
			Bundle bundle = new Bundle();
			bundle.putString("mebtn", "stop_record");
			GuiManager2.ensureMeIntent();
			GuiManager2.meIntent.putExtras(bundle);
			MoboSDK.getInstance().getActivity().startService(GuiManager2.meIntent);
		}
	}

	/**
	 * The flags and menuState 1 are set at once, but the "showMebtn" command goes out only when an
	 * activity exists and WelcomeMessageLayer.isWelcomeShowing is set.
	 */
	public void showMeButton() {
		GuiManager2.meButtonShown = true;
		GuiManager2.meButtonEnabled = true;
		METouchService.menuState = 1;
		if (MoboSDK.getInstance().getActivity() != null && WelcomeMessageLayer.isWelcomeShowing) {
			Log.d("GuiManager", ">>>>showMeButtonFromService");
			Bundle bundle = new Bundle();
			bundle.putString("mebtn", "showMebtn");
			GuiManager2.ensureMeIntent();
			GuiManager2.meIntent.putExtras(bundle);
			MoboSDK.getInstance().getActivity().startService(GuiManager2.meIntent);
		}
	}

	/**
	 * Returns -1 when the stored value cannot be read as an int (ClassCastException); otherwise it
	 * returns whatever PrefsStore gives for "mobo_language".
	 */
	public int getLanguageCode() {
		int langCode = -1;
		try {
			langCode = PrefsStore.getIntPref("mobo_language");
		} catch (ClassCastException e) {
			Logger2.getInstance().error("GuiManager", "getLanguageCode fail!");
		}
		return langCode;
	}

	/**
	 * When the read gives -1, takes the default from the "mobosdk_lang" string resource: "vi"
	 * selects code 0 and anything else selects 1, then setLanguage2 saves it. Returns true only
	 * when it set the language here; false means a code was already stored.
	 */
	public Boolean ensureLanguageSet() {
		int code = -1;

		try {
			code = PrefsStore.getIntPref("mobo_language");
		} catch (ClassCastException e) {
			Logger2.getInstance().error("GuiManager", "get language code fail!");
		}

		if (code == -1) {
			String language = MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("mobosdk_lang"));
			if ("vi".equals(language)) {
				setLanguage2(0);
			} else {
				setLanguage2(1);
			}
			return true;
		}
		return false;
	}

	/**
	 * Boolean.parseBoolean gives true only for "true" in any letter case, and false for any other
	 * resource text.
	 */
	public boolean isPrefixCountryCodeEnabled() {
		String s = MoboSDK.getInstance().getActivity().getString(ResourceHelper.getStringId("mobosdk_prefix_contry_code_on_or_off"));
		boolean isPrefixCountryCodeEnabled = false;
		try {
			isPrefixCountryCodeEnabled = Boolean.parseBoolean(s);
		} catch (Exception e) {
			Logger2.getInstance().error("GuiManager", "getOnOffPrefixCountryCode Error: " + e.getMessage());
		}
		return isPrefixCountryCodeEnabled;
	}

	/**
	 * A default of -1 is replaced by type 2 through a second call, which builds a new
	 * GameListLayer and drops the first one. Any other value becomes the layer type, and the
	 * selector is shown through showDialog. Example: -1 leads to showLanguageDialog(2).
	 */
	public void showLanguageDialog(int languageDefault) {
		languageSelector = new GameListLayer(MoboSDK.getInstance().getActivity(), 2);
		languageSelector.resizeWindow();
		if (languageDefault == -1) {
			showLanguageDialog(2);
		} else {
			languageSelector.setLayerType(languageDefault);
			showDialog(languageSelector);
		}
	}

	/**
	 * Stops METouchService and dismisses the GuiLayer on the calling thread, without the UI-thread
	 * post that hideGuiLayer uses; nothing happens when guiLayer is null.
	 */
	public void destroyDialog() {
		if(guiLayer != null){
			MoboSDK.getInstance().getActivity().stopService(new Intent(MoboSDK.getInstance().getActivity(), METouchService.class));
			guiLayer.dismiss();
		}
	}

	/**
	 * The hide is posted to the UI thread while showMeButton runs right away on the calling
	 * thread, so the button command can go out before the layer is hidden.
	 */
	public void hideDialog(){
		if(guiLayer!=null){
			MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					GuiManager2.this.guiLayer.hide();
				}
			});
		}
		Log.d("GuiManager", "hideDialog");
		showMeButton();
	}

	/**
	 * With a connection, authorizes with fromSession set to firstLogin and cache false. Without
	 * one, shows a ConfirmDialog whose button runs this method again, so the user can keep
	 * retrying; each retry that still finds no connection opens a new dialog.
	 */
	public void authorizeWithRetry(final boolean firstLogin) {
		if(MEUtil.checkConn(MoboSDK.getInstance().getActivity())){
			authorizeDevice(firstLogin, false);
		} else {
			Activity activity = MoboSDK.getInstance().getActivity();
			String error = activity.getResources().getString(ResourceHelper.getStringId("common_title_report"));
			String retryBtn = activity.getResources().getString(ResourceHelper.getStringId("error_dialog_button_try_again"));
			String msg = activity.getResources().getString(ResourceHelper.getStringId("error_dialog_network_fail"));
			
			ConfirmDialog dialog = new ConfirmDialog(
					MoboSDK.getInstance().getActivity(), error, msg, retryBtn,
					new ConfirmDialog.DialogListener() {
						@Override
						public void onDialogButtonClick(ConfirmDialog dialog, int tag, int button) {
							authorizeWithRetry(firstLogin);
						}
					});
			dialog.show();
		}
	}	

	public void resizeLayer(float x, float y, float width, float height) {
		guiLayer.resizeWithRatio(x, y, width, height);
	}

	/**
	 * Shows the last layer again, for example on a GuiLayer rebuilt by resetGuiLayer; errors are
	 * logged, not thrown.
	 */
	public void showCurrentDialog() {
		if(currentDialog != null) {
			try{
			this.showDialog(currentDialog);
			} catch(Exception e) {
				Logger2.getInstance().error("GuiManager", "showCurrentDialog Error: " + e.getMessage());
			}
		}
	}
	
	/**
	 * One network-failure dialog is created on first use and then reused; it is shown again only
	 * when it is not already showing, so repeated failures do not stack dialogs. The work runs on
	 * the UI thread, so callers on other threads can use this.
	 */
	public void showGetHttpFail() {
		MoboSDK.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(httpFailDialog == null) {
					Resources r = MoboSDK.getInstance().getActivity().getResources();
					httpFailDialog = createOkDialog(r.getString(ResourceHelper.getStringId("error_dialog_network_fail")),
							r.getString(ResourceHelper.getStringId("common_title_report")), 
							r.getString(ResourceHelper.getStringId("common_title_ok")));
					httpFailDialog.show();
				} else if(!httpFailDialog.isShowing()) {
					httpFailDialog.show();
				}
			}
		});
	}
	
	/**
	 * Works like createOkDialog but shows the dialog at once and returns nothing; its button
	 * cancels it.
	 */
	public void showOKDialog(String message, String title, String ok) {
		Activity activity = MoboSDK.getInstance().getActivity();
		final Dialog dialog = new Dialog(activity,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(ResourceHelper.getLayoutId("sdk_mobo_dialog_ok"));
		dialog.setCancelable(true);

		TextView dialogTitle = (TextView)dialog.findViewById(ResourceHelper.getIdId("tvMoboDialogTitle"));
		TextView dialogMsg = (TextView) dialog.findViewById(ResourceHelper.getIdId("tvDialogMessage"));
		TextView btnOk = (TextView)dialog.findViewById(ResourceHelper.getIdId("well_come_text_header"));

		dialogTitle.setText(title);
		dialogMsg.setText(message);
		btnOk.setText(ok);

		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		dialog.show();
	}
}
