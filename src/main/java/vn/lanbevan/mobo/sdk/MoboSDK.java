/*
 * A singleton that the host game's activity drives: it starts the SDK, handles login, logout,
 * payment and tracking, and forwards lifecycle and activity results to the modules it uses.
 * runMoboSDK calls initMoboSDK, which fills the device and network models, makes sure domain URLs
 * are loaded or fetched, and then posts message 122 to the static messageHandler. From there the
 * start-up chain is checkConnectionAndStart, handleInformation, checkNtp, sendInitInfo and finally
 * checkLoginState. Each step reports failure by posting an arg1 code to messageHandler, which
 * shows a retry dialog that re-enters the step. State passes between the steps through static
 * fields, the MEUtil flags and shared singletons such as ModelRequestInfo, UserSession and
 * ModelDomain.
 */
package vn.lanbevan.mobo.sdk;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gcm.GCMRegistrar;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;

import lib.sdk.tracking.Tracking;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.mobo.auth.AuthManager;
import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ModelDeviceInfo;
import vn.lanbevan.mobo.data.ModelDomain;
import vn.lanbevan.mobo.data.ModelGetInfo;
import vn.lanbevan.mobo.data.ModelInformation;
import vn.lanbevan.mobo.data.ModelRequestInfo;
import vn.lanbevan.mobo.data.ModelNetworkInfo;
import vn.lanbevan.mobo.data.ModelSettings;
import vn.lanbevan.mobo.data.BigDataInfo;
import vn.lanbevan.mobo.data.UserSession;
import vn.lanbevan.mobo.showlogwindown.ShowLogController;
import vn.lanbevan.mobo.util.ApiClient;
import vn.lanbevan.mobo.util.DeviceInfo;
import vn.lanbevan.mobo.util.DomainGetter;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.MEUtil;
import vn.lanbevan.mobo.util.PhoneInfo;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.util.SdkProperties;
import vn.lanbevan.mobo.view.GuestPhoneView;
import vn.lanbevan.mobo.view.ImagePickerView;
import vn.lanbevan.mobo.view.LayerActiveAccount;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.mobo.view.LoginPhoneView;
import vn.lanbevan.mobo.view.METouchService;
import vn.lanbevan.mobo.view.OnLoginListener;
import vn.lanbevan.mobo.view.uis.ConfirmDialog;
import vn.lanbevan.sdk.connection.ConnectionManager;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.payment.common.PaymentNotify;
import vn.lanbevan.sdk.payment.core.PaymentSdk;
import vn.zenvenix.lib.Logger;
import vn.zenvenix.lib.OnSdkNotify;
import vn.zenvenix.lib.Preference;
import vn.zenvenix.lib.ResultListener;
import vn.zenvenix.lib.SecurityUtils;
import vn.zenvenix.model.ModelNTP;

/**
 * The instance is handed to MTSDK and PaymentSdk together with their domains, and onSdkNotify
 * passes every notification it receives to doAction.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class MoboSDK implements OnSdkNotify {

	/**
	 * Set by the listener overloads of runMoboSDK and loginMoboSDK, or by setOnLoginListener; when
	 * it is still null, getOnLoginListener falls back to casting the current activity.
	 */
	private static OnLoginListener loginListener = null;
	/**
	 * Set to true in onCreate only when both the pixel_app and pixel_key resources are non-empty;
	 * it gates every lifecycle call on Tracking and the "pixel" block inside the tracking_info
	 * JSON.
	 */
	private static boolean pixelEnabled = false;

	/**
	 * Stores the channel in ModelRequestInfo, in SdkProperties and in the request bundle, queues
	 * tracking operation 4 and rebuilds both the payment JSON and the event JSON. The server is
	 * told about the channel right away only when an access token exists and the time offset is
	 * not -2 * 1000. Otherwise channelUpdatePending is set, and checkNtp sends the saved channel
	 * and MEUtil.cachedText after it stores a new offset and a token is present.
	 */
	public void updateChannel(final String channel, final String facebookId) {

		MEUtil.cachedText = facebookId;
		ModelRequestInfo.getInstance().setChannel(channel);
		SdkProperties.getInstance(mActivity).setChannel(channel);

		// infoBundle is still null when this runs before initMoboSDK, so it is built here first
		// and the put below cannot fail.
		if (infoBundle == null) {
			infoBundle = PhoneInfo.getInstance().buildSdkBundle();
		}

		infoBundle.putString("channel", channel);
		// The operation code travels as arg2 of a 119 message, so the tracking call itself happens
		// later on messageHandler, after domains are known.
		getInstance().moboTracking(
				MoboSDK.getInstance().getActivity(),
				4);
		ApiClient.getInstance().setParams(infoBundle);

		final String accessToken = UserSession.getInstance().getAccessToken();
		setJsonForPaymentCallback(accessToken, UserSession.getInstance().getUserId());
		// getGeneralInfo serializes the shared ModelRequestInfo right away.
		// setJsonForPaymentCallback only posts to the main looper, so its payment
		// values overwrite the shared model after this event JSON has been built.
		String result = getGeneralInfo();
		// MTSDK receives the event-flavoured JSON (event secret key, Facebook id or "empty") that
		// getGeneralInfo just built.
		MTSDK.getInstance().init(mActivity, result);
		if (!TextUtils.isEmpty(accessToken)) {
			if (ApiClient.getTimeOffset() != -2 * 1000) {
				ApiClient.getInstance().updateChannel(channel, facebookId, accessToken,
						new ResultListener<String>() {
							@Override
							public void onSuccess(String key) {
							}

							@Override
							public void onFail(String error) {
							}
						});
			} else {
				// With the sentinel offset still in place the update is only marked, and checkNtp
				// picks it up after its next successful time sync.
				MEUtil.channelUpdatePending = true;
			}
		} else {
			// No access token means no user to update, so the channel waits in the flag until
			// checkNtp sees a token.
			MEUtil.channelUpdatePending = true;
		}
	}

	/**
	 * Created on the first getInstance call and kept for the life of the process; onDestroy ends
	 * the process, so it is never reset.
	 */
	private static MoboSDK instance = null;
	/**
	 * Game data handed in by the host through sendGameInfo or setGameInfo and cleared by
	 * resetSession; the kick check skips its server call while it is empty, and it is passed to
	 * the payment dialog.
	 */
	private static String gameInfo = "";

	private ConnectionManager connectionManager;
	private static Tracker gaTracker;
	/**
	 * Static and overwritten by runMoboSDK, onCreate and moboTracking, so every method works with
	 * whichever activity was handed in last.
	 */
	private static Activity mActivity = null;

	/**
	 * The no-argument Handler constructor binds to the looper of the thread that first loads this
	 * class; the kick-check runnable in sendInitInfo is scheduled on it.
	 */
	static Handler timerHandler = new Handler();
	/**
	 * Parameter bundle for ApiClient.setParams; start-up adds channel, device_id, location and
	 * tracking_info to it before it is pushed again.
	 */
	private Bundle infoBundle = null;
	/**
	 * Counts device-id decryption failures in sendInitInfo; after five failures in a row the next
	 * failure falls back to did2.
	 */
	private static int deviceIdRetryCount = 0;
	/**
	 * khi game bị pause do cuộc gọi hoặc app ở background
	 */
	private boolean paused = true;
	public static String getInfoGame() {
		return gameInfo;
	}

	public static void setGameInfo(String ginfo) {
		gameInfo = ginfo;
	}

	/**
	 * Lazy creation on first use; every other entry point reaches the shared state through this
	 * instance.
	 */
	public static MoboSDK getInstance() {
		if (instance == null)
			instance = new MoboSDK();

		return instance;
	}

	/**
	 * appsFlyerSent starts false, so the first onCreate or onStart with a working key sends the
	 * install tracking.
	 */
	private MoboSDK() {
		appsFlyerSent = false;
	}

	/**
	 * Must run before anything that reads the activity, Preference or ResourceHelper, because it
	 * sets all three. Every path through the domain check ends by posting message 122, which
	 * continues start-up on messageHandler.
	 */
	private void initMoboSDK(final Activity activity) {

		Log.d("MoboSDK", "initMoboSDK...");
		mActivity = activity;
		ResourceHelper.setContext(mActivity.getApplicationContext());
		Preference.init(mActivity.getApplicationContext());
		// The activity is switched to a full-screen theme without a title bar before any SDK view
		// is shown.
		activity.setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		try {
			// If the version string resource cannot be read, the SDK version falls back to "1.0.0"
			// so later requests still carry a version.
			final String ver = mActivity.getResources().getString(
					ResourceHelper.getStringId("mobosdk_ver"));
			Log.i("MoboSDK", "MoboSDK version = " + ver);

			MEUtil.setSdkVersion(ver);
		} catch (Exception e) {

			e.printStackTrace();
			MEUtil.setSdkVersion("1.0.0");
		}

		// The device bundle is built once here and reused by the 122 handler when it configures
		// ApiClient.
		infoBundle = PhoneInfo.getInstance().buildSdkBundle();

		Log.i("MoboSDK", "device_id = " + infoBundle.getString("device_id"));

		// ModelNetworkInfo is filled now because sendInitInfo later serializes it as the
		// country_info payload.
		ModelNetworkInfo.getInstance().setLocate(
				PhoneInfo.getInstance().getCountryCode());
		ModelNetworkInfo.getInstance().setIp(PhoneInfo.getInstance().getIpAddress2());
		// The location is "longitude,latitude"; for example longitude 105.8 and latitude 21.0 give
		// "105.8,21.0".
		final String location = PhoneInfo.getInstance().getLongitude()
				+ ","
				+ PhoneInfo.getInstance().getLatitude();
		ModelNetworkInfo.getInstance().setLocation(location);
		ModelNetworkInfo.getInstance().setTelco(PhoneInfo.getInstance().getTelco());
		ModelNetworkInfo.getInstance().setTelcoId(
				PhoneInfo.getInstance().getSimOperatorCode());

		GuiManager2.getInstance();
		// The saved session is loaded before start-up, so checkLoginState can later tell whether a
		// user id and access token already exist.
		UserSession.getInstance().loadSession();

		// One message object serves the branches below, and each branch sends it only once.
		Message mesg = new Message();
		mesg.arg1 = 122;

		// get domain and then start
		if (!MEUtil.isNotEmpty(ModelDomain.getInstance().getUrlGraphMobo())) {
			// With no graph URL in memory, the stored URLs are loaded first; a stored value of "0"
			// means they must be fetched from the network before start-up continues.
			ModelDomain.getInstance().loadUrls();

			DomainGetter.getInstance().setExtraParams(infoBundle);
			// The fetch is asynchronous, so message 122 is posted only from its onFinished
			// callback, once the domain URLs are available.
			if ("0".equals(ModelDomain.getInstance().getUrlGraphMobo())) {
				DomainGetter.getInstance().fetchDomains(new DomainGetter.DomainCallback() {
					@Override
					public void onFinished() {
						messageHandler.sendMessage(mesg);
					}
				});
			} else {
				messageHandler.sendMessage(mesg);
			}
		} else {
			messageHandler.sendMessage(mesg);
		}
	}

	/**
	 * Clears every user credential and the game info, drops the connection manager link, logs
	 * out of the auth providers and tells the host. Both outcomes of the server logout call this,
	 * so local state is cleared even when the server call fails.
	 */
	private void resetSession() {
		UserSession.getInstance().clearUserId();
		UserSession.getInstance().clearAccessToken();
		UserSession.getInstance().clearPhone();
		UserSession.getInstance().clearFacebookInfo();
		MoboSDK.setGameInfo("");
		if (connectionManager != null) {
			connectionManager.disconnect();
		}

		AuthManager.logout();
		// getOnLoginListener may cast the activity when no listener was set, so the host is told
		// about the logout in either case.
		getOnLoginListener().onLogoutListener();
	}

	/**
	 * The logout path used when the sdk_mobo_logout_without_form_flag resource is true: both
	 * server outcomes clear the session and hide the ME button, and no login form is shown
	 * afterwards.
	 */
	private void logoutFromServer() {
		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ApiClient.getInstance().logout(
						UserSession.getInstance().getAccessToken(),
						new ResultListener<String>() {

							@Override
							public void onSuccess(String key) {
								resetSession();
								GuiManager2.getInstance().hideMeButtonOnPause();
							}

							@Override
							public void onFail(String error) {
								resetSession();
								GuiManager2.getInstance().hideMeButtonOnPause();
							}
						});
			}
		});
	}

	/**
	 * Reapplies the stored language to the GUI and to ApiClient: code 0 sends lang "vi", code 1
	 * sends "en", and any other code sends no lang key. It then restores the visible UI. A fresh
	 * bundle from PhoneInfo is pushed rather than infoBundle.
	 */
	private void resetLanguageLayout() {
		int languageCode = GuiManager2.getInstance().getLanguageCode();
		GuiManager2.getInstance().setLanguage2(languageCode);

		final Bundle data = PhoneInfo.getInstance().buildSdkBundle();
		if (languageCode == 0) {
			data.putString("lang", "vi");
			ModelRequestInfo.getInstance().setLanguage("vi");
		} else if (languageCode == 1) {
			data.putString("lang", "en");
			ModelRequestInfo.getInstance().setLanguage("en");
		}
		ApiClient.getInstance().setParams(data);

		// With no SDK layer shown and a GUI layer present, the ME button comes back only when no
		// payment is open and a current dialog exists. In every other case the current dialog is
		// shown again after a one-second delay.
		if (!LayerBase.showLayerFlag && GuiManager2.getInstance().getGuiLayer() != null) {
			if (GuiManager2.getInstance().getGuiLayer() != null && !MEUtil.paymentShowing)
				if (GuiManager2.getInstance().getCurrentDialog() != null) {
					Log.d("MoboSDK",
							"private void fResetLanguageLayout()");
					GuiManager2.getInstance().showMeButton();
				}
		} else {
			Handler handle = new Handler();

			handle.postDelayed(new Runnable() {
				@Override
				public void run() {
					GuiManager2.getInstance().showCurrentDialog();
				}
			}, 1000);
		}
	}

	/**
	 * Created when the class loads, and the Handler(Callback) constructor binds it to that
	 * thread's looper. msg.arg1 picks the branch: 114 and 115 show retry dialogs for init and
	 * time-sync failures, 116 checks the login state, 117 and 118 show the optional and forced
	 * update dialogs, 119 sends tracking, 120 shows a dialog that retries init, 122 applies the
	 * domains and starts up, and 123 shows the kick dialogs.
	 */
	private static Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(final Message msg) {
			// Every branch reads strings from the current activity, so a message must not be
			// handled before an activity has been set.
			Activity activity = getInstance().getActivity();

			String title = activity.getResources().getString(
					ResourceHelper.getStringId("common_title_report"));

			// Init failure: arg2 holds the code set in sendInitInfo (4, 5, 7 or 8), and the retry
			// button runs sendInitInfo again with the same device data.
			if (msg.arg1 == 114) {
				// hiển thị dialog yêu cầu thử lại
				String txtonClick = activity.getResources().getString(
						ResourceHelper.getStringId("error_dialog_button_try_again"));
				// The code is shown in brackets before the error text; for example arg2 8 gives "[
				// 8 ] " followed by the error_entry string.
				String txtcontent = "[ " + String.valueOf(msg.arg2) + " ] " + activity.getResources().getString(
						ResourceHelper.getStringId("error_entry"));
				new ConfirmDialog(
						MoboSDK.getInstance().getActivity(), title,
						txtcontent, txtonClick,
						new ConfirmDialog.DialogListener() {
							@Override
							public void onDialogButtonClick(
									final ConfirmDialog dialog,
									final int index, final int buttonLayout) {
								instance.sendInitInfo();
							}
						}).show();

				if (msg.arg2 == 8)
					Logger2.getInstance()
							.debug("MoboSDK",
									"Devide id return from Init api return empty or unable decrypt this devide id [code = 8]");
				else if (msg.arg2 == 5)
					Logger2.getInstance().debug("MoboSDK",
							"Init API return invalid data [code = 5]");
				else if (msg.arg2 == 7)
					Logger2.getInstance().debug("MoboSDK",
							"Init Me Menu Button fail");
				else
					Logger2.getInstance().debug("MoboSDK",
							"Init API return fail [code = 4]");

			} else if (msg.arg1 == 115) {
				Logger2.getInstance().debug("MoboSDK",
						"call loop ntp " + String.valueOf(msg.arg2));
				// checkNtp only ever sends 2 or 3, so each time-sync failure first asks doAction
				// to fetch the domains again, and the retry button then calls checkNtp again.
				if (msg.arg2 == 3 || msg.arg2 == 2) {
					getInstance().onSdkNotify("LoginSDK", DOMAIN_FAIL, "");
				}
				// hiển thị dialog yêu cầu thử lại
				String txtonClick = activity.getResources().getString(
						ResourceHelper.getStringId("error_dialog_button_try_again"));
				String txtcontent = "[ " + String.valueOf(msg.arg2) + " ] " + activity.getResources().getString(
						ResourceHelper.getStringId("error_entry"));
				new ConfirmDialog(
						MoboSDK.getInstance().getActivity(), title,
						txtcontent, txtonClick,
						new ConfirmDialog.DialogListener() {
							@Override
							public void onDialogButtonClick(
									final ConfirmDialog dialog,
									final int index, final int buttonLayout) {
								instance.checkNtp();
							}
						}).show();

				if (msg.arg2 == 3)
					Logger2.getInstance().debug("MoboSDK",
							"Ntp API return invalid data [code = 3]");
				else
					Logger2.getInstance().debug("MoboSDK",
							"Ntp API return fail [code = 2]");

			} else if (msg.arg1 == 116) {
				// The last step of start-up, reached from sendInitInfo or from the optional update
				// dialog's cancel button.
				instance.checkLoginState();

			} else if (msg.arg1 == 117) {
				GuiManager2.getInstance().hideMeButton();
				// msg.obj carries the ModelInformation from the init response; OK opens the link
				// without closing the dialog, and cancel closes it and posts 116 so that login
				// goes on.
				final ModelInformation model = (ModelInformation) msg.obj;
				final String link = model.getLink();
				String textOk = mActivity.getResources().getString(
						ResourceHelper.getStringId("UpdateVersion_dialog_button_ok"));
				String textCancel = mActivity.getResources().getString(
						ResourceHelper.getStringId("UpdateVersion_dialog_button_cancel"));

				GuiManager2.getInstance().ShowActionDiaLog(title,
						model.getMessage(), textOk, textCancel,
						new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								if (link != null) {
									mActivity.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(link)));
									// Marks that the user was sent to the update link; the
									// fallback branches in sendInitInfo and the cancel button set
									// it back to false.
									MEUtil.updateLinkOpened = true;
								}
							}
						}, new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								GuiManager2.dialog.dismiss();
								MEUtil.updateLinkOpened = false;
								Message msg = new Message();
								msg.arg1 = 116;
								messageHandler.sendMessage(msg);
							}
						});

			} else if (msg.arg1 == 118) {
				// Forced update: there is only an OK button that opens the link, and nothing from
				// this dialog posts 116, so login does not go on from here.
				GuiManager2.getInstance().hideMeButton();
				final ModelInformation model = (ModelInformation) msg.obj;
				final String link = model.getLink();
				String textOk = mActivity.getResources().getString(
						ResourceHelper.getStringId("UpdateVersion_dialog_button_ok"));

				GuiManager2.getInstance().ShowForceActionDiaLog(title,
						model.getMessage(), textOk,
						new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								if (link != null) {
									mActivity.startActivity(new Intent(
											Intent.ACTION_VIEW, Uri
													.parse(link)));
									MEUtil.updateLinkOpened = true;
								}
							}
						});

			} else if (msg.arg1 == 119) {
				// For 119, arg2 is the tracking operation code. If no domain is known yet, the
				// same 119 message, with the same arg2, is re-sent after the domains load, and
				// only then is the tracking sent.
				instance.infoBundle = PhoneInfo.getInstance().buildSdkBundle();
				ApiClient.getInstance().setParams(instance.infoBundle);

				// get domain and then start
				if (!MEUtil.isNotEmpty(ModelDomain.getInstance()
						.getUrlGraphMobo())) {
					// Same domain bootstrap as initMoboSDK, but the message posted again is a copy
					// of this 119 with its operation code, so the tracking goes out once the
					// domains have loaded.
					ModelDomain.getInstance().loadUrls();

					final Message mesg = new Message();
					mesg.arg1 = 119;
					mesg.arg2 = msg.arg2;

					DomainGetter.getInstance().setExtraParams(instance.infoBundle);
					if ("0".equals(ModelDomain.getInstance().getUrlGraphMobo())) {
						DomainGetter.getInstance().fetchDomains(new DomainGetter.DomainCallback() {
							@Override
							public void onFinished() {
								messageHandler.sendMessage(mesg);
							}
						});
					} else {
						messageHandler.sendMessage(mesg);
					}
				} else {
					// The graph URL is set on ApiClient again just before sending, so the tracking
					// call uses the domain ModelDomain holds now.
					ApiClient.setUrl(ModelDomain.getInstance()
							.getUrlGraphMobo());
					ApiClient.getInstance().sendTracking(
							msg.arg2, new ResultListener<String>() {
								@Override
								public void onSuccess(String key) {

								}

								@Override
								public void onFail(String error) {
								}
							});
				}

			} else if (msg.arg1 == 120) {
				// Shows a single-button dialog with the server message; its OK button runs
				// sendInitInfo again.
				final ModelInformation model = (ModelInformation) msg.obj;
				String textOk = mActivity.getResources().getString(
						ResourceHelper.getStringId("UpdateVersion_dialog_button_ok"));

				GuiManager2.getInstance().ShowForceActionDiaLog(title,
						model.getMessage(), textOk,
						new View.OnClickListener() {
							@Override
							public void onClick(final View v) {

								instance.sendInitInfo();
							}
						});

			} else if (msg.arg1 == 122) {
				// Spreads the loaded domains to ApiClient, MEUtil (app id from the log URL),
				// MTSDK, PaymentSdk and Logger2 before checkConnectionAndStart begins the API
				// calls.
				ApiClient.getInstance().setParams(instance.infoBundle);
				ApiClient.setUrl(ModelDomain.getInstance().getUrlGraphMobo());
				MEUtil.setAppId(ModelDomain.getInstance().getUrlLogSdk());
				MTSDK.getInstance().setEVENT_LIB_DOMAIN_NAME(
						ModelDomain.getInstance().getUrlServiceMobo(), instance);

				PaymentSdk
				.getInstance()
				.setDomains(ModelDomain.getInstance().getUrlPaymentService(),
						ModelDomain.getInstance().getUrlPaymentMopay(),
								ModelDomain.getInstance().getUrlGraphMobo(), instance);

				Logger2.getInstance().setDomainURL(
						ModelDomain.getInstance().getUrlLogSdk());

				Logger2.getInstance().debug(
						"MoboSDK",
						"Channel link = "
								+ instance.infoBundle
								.getString("channel"));

				instance.checkConnectionAndStart(mActivity);

			} else if (msg.arg1 == 123) {
				// Kick result from the periodic check: arg2 0 (server code 600012) shows a forced
				// dialog whose button calls MEUtil.authorizeDevice. Any other value (600013)
				// offers continue, which brings back the ME button, or exit, which calls
				// authorizeDevice. Nothing is shown while a GuiManager2 dialog is already visible,
				// so repeated timer checks do not stack dialogs.
				String message = (String) msg.obj;
				int type = msg.arg2;
				if (type == 0) {
					String textOk = mActivity.getResources().getString(
							R.string.UpdateVersion_dialog_button_ok);

					if (GuiManager2.dialog == null
							|| !GuiManager2.dialog.isShowing()) {
						GuiManager2.getInstance().hideMeButton();
						GuiManager2.getInstance().ShowForceActionDiaLog(title,
								message, textOk,
								new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
										GuiManager2.dialog.dismiss();
										MEUtil.authorizeDevice();
									}
								});
					}
				} else {
					if (GuiManager2.dialog == null
							|| !GuiManager2.dialog.isShowing()) {
						GuiManager2.getInstance().hideMeButton();
						String textOk = mActivity.getResources().getString(
								ResourceHelper.getStringId("continue_btn"));

						String textCancel = mActivity.getResources().getString(
								ResourceHelper.getStringId("exit_btn"));

						GuiManager2.getInstance().ShowActionDiaLog(title,
								message, textOk, textCancel,
								new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
										GuiManager2.dialog.dismiss();
										Log.e("MoboSDK",
												"GuiManager.getInstance().ShowActionDiaLog");
										GuiManager2.getInstance().showMeButton();
									}
								}, new View.OnClickListener() {
									@Override
									public void onClick(final View v) {
										GuiManager2.dialog.dismiss();

										MEUtil.authorizeDevice();
									}
								});
					}
				}
			}
			return true;
		}
	});

	/**
	 * Sends the init request with the serialized device and network models, total memory and
	 * BigDataInfo, then turns the response into the next step. Decoded settings and the device id
	 * go into the shared models, the kick timer starts if the server enables it, and the server
	 * code picks the update dialog (117 or 118) or the login check (116). Each failure posts 114
	 * with a code in arg2 so the retry dialog can run this again.
	 */
	private void sendInitInfo() {
		ModelDeviceInfo.getInstance().setDeviceIdDefault(null);

		final String country_info = vn.zenvenix.lib.Message.toJson(ModelNetworkInfo
				.getInstance());
		final String deviceInfo = vn.zenvenix.lib.Message.toJson(ModelDeviceInfo
				.getInstance());

		Logger2.getInstance().debug("MoboSDK", "Json di = " + deviceInfo);
		Logger2.getInstance().debug("MoboSDK", "country_info = " + country_info);

		// Shared by every outcome of this call: failure paths send it as 114 with an arg2 code,
		// and success paths change arg1 to 116, 117 or 118 before sending.
		final Message msg = new Message();
		msg.arg1 = 114;

		long ram = MEUtil.getTotalMemory(mActivity);
		BigDataInfo bigDataInfo = new BigDataInfo();
		bigDataInfo.refresh();
		Log.d("MoboSDK", bigDataInfo.toString());

		ApiClient.getInstance().sendInformation(
				"info", "production", firstTimeInstall, deviceInfo,
				country_info, ram, bigDataInfo.toBundle(),
				new ResultListener<String>() {
					@Override
					public void onSuccess(String result) {
						// The first-install flag is saved as "0" on success and on failure, so
						// only the first init after install sends "1".
						Preference.getInstance().save("isFirstTimeInstall", "0");

						vn.zenvenix.lib.Message message = vn.zenvenix.lib.Message.GSON.fromJson(
								result, vn.zenvenix.lib.Message.class);
						if (message != null) {
							ModelInformation.getInstance().setInstance(
									message.getDataObject(ModelInformation.class));

							if (ModelInformation.getInstance() != null) {
								// The options object sits under data.options in the raw response;
								// see getOptionValues.
								String options = getInstance().getOptionValues(
										result);

								boolean active = getInstance()
										.applyActiveSettings(options);
								// Missing or malformed options count as a failure with code 7, and
								// no device id or login processing happens.
								if (!active) {
									msg.arg2 = 7;
									messageHandler.sendMessage(msg);
								} else {
									UserSession.getInstance().setLoginOption(ModelInformation.getInstance().getLoginOption());

									String device_id = ModelInformation
											.getInstance().getDeviceId();

									boolean decryptError = false;

									if (!TextUtils.isEmpty(device_id)) {
										// The encrypted device id is decoded with the default
										// device id from ModelDeviceInfo and the secretkey_id
										// resource.
										String otp = ModelDeviceInfo
												.getInstance()
												.getDeviceIdDefault();

										String secKeyId = mActivity
												.getResources()
												.getString(
														ResourceHelper
																.getStringId("secretkey_id"));
										Logger2.getInstance().debug(
												"MoboSDK",
												"di = " + device_id);
										device_id = SecurityUtils
												.decryptDeviceId(device_id,
														otp, secKeyId);
										Logger2.getInstance().debug(
												"MoboSDK",
												"Decrypt di = " + device_id);

										// Failed decryption: the counter starts at 0, so failures
										// one to five each post code 8 and raise it to 5. The
										// sixth failure takes did2 instead, resets the counter to
										// 0, and the increment below leaves it at 1, so later
										// fallbacks come after four more failures.
										if (TextUtils.isEmpty(device_id)) {

											if (deviceIdRetryCount == 5) {
												device_id = ModelDeviceInfo
														.getInstance().getDid2();
												decryptError = false;
												deviceIdRetryCount = 0;
											} else {
												decryptError = true;
											}
											deviceIdRetryCount++;
										} else {
											new Logger(device_id,
													MEUtil.getSdkVersion());
										}

									} else {
										// An empty device id in the response is treated like a
										// failed decryption but does not touch the retry counter.
										decryptError = true;
									}

									if (decryptError) {
										msg.arg2 = 8;
										messageHandler.sendMessage(msg);
									} else {
										// Ids with the "identify-" prefix are saved as
										// MoboCurrentDeviceID, which handleInformation reads back
										// into setDidCurrent on the next start.
										if (device_id.startsWith("identify-"))
											Preference
													.getInstance()
													.save("MoboCurrentDeviceID",
															device_id);

										// The device id and the server-provided location are
										// copied into the request model, the parameter bundle and
										// PhoneInfo's server values, and the bundle is then pushed
										// to ApiClient.
										ModelRequestInfo.getInstance()
												.setDeviceId(device_id);

										if (instance.infoBundle == null) {
											instance.infoBundle = PhoneInfo
													.getInstance().buildSdkBundle();
										}

										instance.infoBundle.putString(
												"device_id", device_id);
										PhoneInfo.getInstance().putServerValue(
												"device_id", device_id);

										Logger2.getInstance().debug(
												"MoboSDK",
												"lcation = "
														+ ModelInformation
																.getInstance()
																.getLocation());
										instance.infoBundle.putString(
												"location",
												ModelInformation.getInstance()
														.getLocation());
										PhoneInfo.getInstance().putServerValue(
												"location",
												ModelInformation.getInstance()
														.getLocation());
										ModelRequestInfo.getInstance()
												.setLocation(
														ModelInformation
																.getInstance()
																.getLocation());

										ApiClient.getInstance().setParams(
												instance.infoBundle);

										// The kick check defaults to off with a 60-second
										// interval; a KickUser block turns it on and sets the
										// interval from its duration in seconds, for example a
										// duration of 30 gives 30000 ms.
										boolean kickCheckEnabled = false;
										int millisUntilFinished = 60 * 1000;

										if (ModelInformation.getInstance()
												.getKickUser() != null) {
											kickCheckEnabled = ModelInformation
													.getInstance()
													.getKickUser().isStatus();
											millisUntilFinished = ModelInformation
													.getInstance()
													.getKickUser()
													.getDuration() * 1000;
										}

										Log.d("MoboSDK",
												String.valueOf(millisUntilFinished));
										final int kickCheckInterval = millisUntilFinished;
										// periodically asks the server whether the user must be kicked
										Runnable runnable = new Runnable() {
											@Override
											public void run() {
												try {
													// The runnable removes itself and posts itself again
													// before doing anything else, so it keeps ticking
													// even when the check below throws or is skipped.
													timerHandler
															.removeCallbacks(this);
													timerHandler.postDelayed(
															this, kickCheckInterval);
													Log.d("MoboSDK", "kick");

													// The server is asked only with an access token,
													// non-empty game info and the game in the
													// foreground; while paused the timer keeps running
													// but makes no calls.
													if (!TextUtils
															.isEmpty(UserSession
																	.getInstance()
																	.getAccessToken())
															&& !TextUtils
																	.isEmpty(gameInfo) && !paused) {
														ApiClient
																.getInstance()
																.checkKickUser(
																		UserSession
																				.getInstance()
																				.getAccessToken(),
																		gameInfo,
																		new ResultListener<String>() {

																			@Override
																			public void onSuccess(
																					String result) {
																				vn.zenvenix.lib.Message message = vn.zenvenix.lib.Message.GSON
																						.fromJson(
																								result,
																								vn.zenvenix.lib.Message.class);
																				Log.d("MoboSDK",
																						result);
																				Message msg = new Message();
																				msg.arg1 = 123;
																				// Only codes 600012 and 600013 lead to a 123 message
																				// (arg2 0 and 1); any other response is only logged.
																				if ("600012"
																						.equals(message
																								.getCode())) {
																					msg.obj = message
																							.getMessage();
																					msg.arg2 = 0;
																					messageHandler
																							.sendMessage(msg);
																				} else if ("600013"
																						.equals(message
																								.getCode())) {
																					msg.obj = message
																							.getMessage();
																					msg.arg2 = 1;
																					messageHandler
																							.sendMessage(msg);
																				}
																			}

																			@Override
																			public void onFail(
																					String error) {
																				Log.d("MoboSDK",
																						error);
																			}
																		});
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}
										};

										// The first check runs one full interval after init
										// succeeds, and only when the server enabled kicking.
										if (kickCheckEnabled) {
											timerHandler.removeCallbacks(runnable);
											timerHandler
													.postDelayed(runnable,
															kickCheckInterval);
										}

										// Code 600002 shows the optional update dialog and 600001
										// the forced one, but only when both the link and the
										// message are non-empty; otherwise, and for any other
										// code, start-up goes on to the login check.
										if ("600002"
												.equals(message
														.getCode())) {
											if (ModelInformation
													.getInstance()
													.getLink() != null
													&& !TextUtils
															.isEmpty(ModelInformation
																	.getInstance()
																	.getLink())
													&& ModelInformation
															.getInstance()
															.getMessage() != null
													&& !TextUtils
															.isEmpty(ModelInformation
																	.getInstance()
																	.getMessage())) {
												msg.arg1 = 117;
												msg.obj = ModelInformation
														.getInstance();
												messageHandler
														.sendMessage(msg);
											} else {
												MEUtil.updateLinkOpened = false;
												msg.arg1 = 116;
												messageHandler
														.sendMessage(msg);
											}
										} else if ("600001"
												.equals(message
														.getCode())) {
											if (ModelInformation
													.getInstance()
													.getLink() != null
													&& !TextUtils
															.isEmpty(ModelInformation
																	.getInstance()
																	.getLink())
													&& ModelInformation
															.getInstance()
															.getMessage() != null
													&& !TextUtils
															.isEmpty(ModelInformation
																	.getInstance()
																	.getMessage())) {
												msg.obj = ModelInformation
														.getInstance();
												msg.arg1 = 118;
												messageHandler
														.sendMessage(msg);
											} else {
												MEUtil.updateLinkOpened = false;
												msg.arg1 = 116;
												messageHandler
														.sendMessage(msg);
											}
										} else {
											MEUtil.updateLinkOpened = false;
											msg.arg1 = 116;
											messageHandler.sendMessage(msg);
										}
									}
								}
							} else {
								// A null ModelInformation after decoding the data object is
								// reported as invalid data, code 5.
								msg.arg2 = 5;
								messageHandler.sendMessage(msg);
							}
						} else {
							// A response that Gson cannot map to a Message also counts as invalid
							// data, code 5.
							msg.arg2 = 5;
							messageHandler.sendMessage(msg);
						}
					}

					@Override
					public void onFail(String error) {
						// A failed call still clears the first-install flag and reports code 4.
						Preference.getInstance().save("isFirstTimeInstall", "0");

						Logger2.getInstance().error("MoboSDK",
								"information onFail: " + error);
						msg.arg2 = 4;
						messageHandler.sendMessage(msg);
					}

				});
	}

	/**
	 * The logged-in state is read before posting to the UI thread. A saved user id and access
	 * token go straight to device authorization; otherwise the SSO login opens only while
	 * pendingSsoLogin is set, and it is cleared here, so runMoboSDK leads to at most one SSO form.
	 */
	private void checkLoginState() {
		final boolean loggedIn = !TextUtils.isEmpty(UserSession.getInstance().getUserId())
				&& !TextUtils.isEmpty(UserSession.getInstance().getAccessToken());

		mActivity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (loggedIn) {
					GuiManager2.getInstance().authorizeDevice(true, true);
				} else {
					if (pendingSsoLogin) {
						pendingSsoLogin = false;
						loginMoboSDKSSO(mActivity);
					}
				}
			}
		});

	}

	/**
	 * Reads the init options and copies event, me_button and remind into ModelSettings and MEUtil.
	 * event, game, chat and me_button are required; a missing one makes getBoolean throw and the
	 * method return false. remind defaults to true when it is absent. For example
	 * {"event":true,"game":true,"chat":false,"me_button":true} returns true with remind true. Null
	 * or empty options also return false.
	 */
	private Boolean applyActiveSettings(final String options) {
		if (options != null && !options.equals("")) {
			vn.zenvenix.lib.Message message = vn.zenvenix.lib.Message.GSON.fromJson(
					options, vn.zenvenix.lib.Message.class);
			if (message != null) {
				try {
					JSONObject rootObj = new JSONObject(options);

					boolean eventActive = rootObj.getBoolean("event");
					boolean gameActive = rootObj.getBoolean("game");
					boolean chatActive = rootObj.getBoolean("chat");
					boolean remind = true;
					try {
						remind = rootObj.getBoolean("remind");
					} catch (Exception e) {

					}

					boolean meButton = rootObj.getBoolean("me_button");

					ModelSettings.getInstance().setEvent(eventActive);
					ModelSettings.getInstance().setMeButton(meButton);
					ModelSettings.getInstance().setRemind(remind);

					MEUtil.remindEnabled = ModelSettings.getInstance().isRemind();
					return true;

				} catch (JSONException e) {
					Logger2.getInstance().error("MoboSDK",
							"setModelActiveCode Error: " + e.getMessage());

				}
			}
		}
		return false;
	}

	/**
	 * "1" only when no isFirstTimeInstall preference exists yet, else "0"; sent with the init
	 * request.
	 */
	private String firstTimeInstall = "";

	/**
	 * Works out the first-install flag, clears the login option and asks for the advertising id.
	 * Device identifiers are filled only once the id arrives, and checkNtp runs only after
	 * tracking_info has been added to the parameters. Any exception in the callback is logged and
	 * stops start-up before checkNtp.
	 */
	private void handleInformation() {

		try {
			String isFistTimeInstall = Preference.getInstance().get(
					"isFirstTimeInstall");

			firstTimeInstall = "0";

			if (isFistTimeInstall == null || isFistTimeInstall.isEmpty()) {
				firstTimeInstall = "1";
			} else {

				firstTimeInstall = "0";
			}
			UserSession.getInstance().setLoginOption(false);

			// The callback may arrive off the main thread, which is why the next step is posted
			// with runOnUiThread.
			DeviceInfo.fetchAdvertisingId(mActivity,
					new DeviceInfo.AdvertisingIdListener() {
						@Override
						public void onAdvertisingIdReady(String adv) {
							Logger2.getInstance().debug("MoboSDK",
									"adv = " + adv);
							try {
								ModelDeviceInfo.getInstance().setDidCurrent(
										Preference
												.getInstance()
												.get("MoboCurrentDeviceID"));
								// did2 is the device hash joined to the advertising id with "-",
								// the value sendInitInfo falls back to after repeated decryption
								// failures.
								ModelDeviceInfo.getInstance().setDid2(
										DeviceInfo.getDeviceHash(mActivity)
												+ "-" + adv);
								ModelDeviceInfo.getInstance().setDid1(
										PhoneInfo.getInstance().getDeviceId());
								ModelDeviceInfo.getInstance().setImei(
										PhoneInfo.getInstance().getImei());
								ModelDeviceInfo.getInstance().setMacAddress(
										PhoneInfo.getInstance().getMacAddress());
								ModelDeviceInfo.getInstance().setAndroidId(
										PhoneInfo.getInstance().getAndroidId());
								ModelDeviceInfo.getInstance().setSimId(
										PhoneInfo.getInstance().getSimSerial());
								ModelDeviceInfo.getInstance().setAdvId(adv);
								ModelDeviceInfo.getInstance().setSerialNo(
										Build.SERIAL);
								ModelDeviceInfo.getInstance().setAccount("empty");

								if (instance.infoBundle == null) {
									instance.infoBundle = PhoneInfo.getInstance()
											.buildSdkBundle();
								}

								// tracking_info holds the appsflyer_id resource, the advertising
								// id in upper case and, when pixel tracking is on, the Tracking
								// device and track ids.
								JSONObject pixel = new JSONObject();
								JSONObject jsTracking = new JSONObject();

								try {
									jsTracking
									.put("appsflyer_id",
											mActivity
											.getResources()
											.getString(
													R.string.appsflyer_id));
									jsTracking
									.put("google_aid",
											ModelDeviceInfo
											.getInstance()
											.getAdvId()
											.toUpperCase(
													Locale.getDefault()));

									if (pixelEnabled) {
										pixel.put("device_id", Tracking.instance().getDeviceId());
										pixel.put("track_id", Tracking.instance().getTrackId());
										jsTracking.put("pixel", pixel);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
								instance.infoBundle.putString(
										"tracking_info",
										jsTracking.toString());
								PhoneInfo.getInstance().putServerValue(
										"tracking_info",
										jsTracking.toString());

								ApiClient.getInstance().setParams(
										instance.infoBundle);

								// checkNtp shows a waiting dialog, so it is started on the UI
								// thread.
								mActivity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										checkNtp();
									}
								});
							} catch (Exception e) {
								Logger2.getInstance()
								.error("MoboSDK",
										"handleInfomation Error: "
												+ e.getMessage());
							}

						}
					});
		} catch (Exception e) {
			Logger2.getInstance().error("MoboSDK",
					"handleInfomation Error: " + e.getMessage());
		}

	}

	/**
	 * Syncs the clock with the server, then flushes pending game info and any channel update and
	 * calls sendInitInfo. Only code "103" with a positive timestamp counts as success; anything
	 * else posts 115 with arg2 3, and a failed call posts 115 with arg2 2.
	 */
	private void checkNtp() {
		// Check API NTP
		MEUtil.showWaitingDialog();
		final Message mesg = new Message();
		mesg.arg1 = 115;
		ApiClient.getInstance().getNtp(new ResultListener<String>() {
			@Override
			public void onSuccess(String result) {
				MEUtil.hideWatingDialog();
				Logger2.getInstance()
				.debug("MoboSDK", "ntp success: " + result);
				Log.w("MoboSDK", "ntp success: " + result);
				vn.zenvenix.lib.Message message = vn.zenvenix.lib.Message.GSON
						.fromJson(
								result,
								vn.zenvenix.lib.Message.class);

				if (message != null
						&& "103"
								.equals(message.getCode())) {
					ModelNTP model = message
							.getDataObject(ModelNTP.class);

					if ((model != null)
							&& (model.getTimestamps() > 0)) {

						// The offset is server seconds minus local seconds, because the division
						// binds before the subtraction; for example a timestamp of 5000 and
						// currentTimeMillis 4990000 give 5000 - 4990 = 10.
						ApiClient
						.setTimeOffset(
								model.getTimestamps()
								- System
										.currentTimeMillis()
								/ 1000);

						// Set by registerPushNotification when the registration id was ready
						// before any time sync, so the game info is sent now that an offset
						// exists.
						if (MEUtil.gameInfoPending) {
							instance.sendGameInfo(gameInfo);
							MEUtil.gameInfoPending = false;
						}

						// update channel
						final String accessToken = UserSession.getInstance()
								.getAccessToken();
						// The deferred channel update from updateChannel is sent once, using the
						// channel kept in ModelRequestInfo and the Facebook id kept in
						// MEUtil.cachedText.
						if (MEUtil.channelUpdatePending
								&& MEUtil
										.isNotEmpty(accessToken)) {
							MEUtil.channelUpdatePending = false;
							String channel = ModelRequestInfo
									.getInstance()
									.getChannel();
							String facebookId = MEUtil.cachedText;

							ApiClient
							.getInstance()
							.updateChannel(
									channel,
									facebookId,
									accessToken,
									new ResultListener<String>() {
										@Override
										public void onSuccess(
												String key) {
										}

										@Override
										public void onFail(
												String error) {
										}
									});
						}

						instance.sendInitInfo();

					} else {
						mesg.arg2 = 3;
						messageHandler.sendMessage(mesg);
					}
				} else {
					mesg.arg2 = 3; // mang ve 3
					messageHandler.sendMessage(mesg);
				}
			}

			@Override
			public void onFail(String error) {
				MEUtil.hideWatingDialog();
				Logger2.getInstance().debug("MoboSDK",
						"ntp fail: " + error);
				Log.w("MoboSDK", "ntp fail: " + error);
				mesg.arg2 = 2; // mang ve 2
				messageHandler.sendMessage(mesg);
			}
		});
	}

	/**
	 * Without a network connection a retry dialog is shown and its button runs this check again;
	 * with one, start-up continues and push registration runs alongside it.
	 */
	private void checkConnectionAndStart(final Activity activity) {
		if (MEUtil.checkConn(mActivity)) {

			handleInformation();
			// push notification
			registerPushNotification(activity);

		} else {
			String title = activity.getResources().getString(ResourceHelper.getStringId("common_title_report"));
			String meg = activity.getResources().getString(ResourceHelper.getStringId("error_dialog_network_fail"));
			String txtonClick = activity.getResources().getString(ResourceHelper.getStringId("error_dialog_button_try_again"));
			new ConfirmDialog(MoboSDK
					.getInstance().getActivity(), title,
					meg, txtonClick,
					new ConfirmDialog.DialogListener() {
						@Override
						public void onDialogButtonClick(
								final ConfirmDialog dialog,
								final int index, final int buttonLayout) {
							checkConnectionAndStart(activity);
						}
					}).show();
		}
	}

	/**
	 * Gets the push registration id and stores it in PhoneInfo. If none exists yet, it registers
	 * with the gcm_id resource and waits for the onOK callback. Once an id is known, game info is
	 * sent only when the time offset is not -2 * 1000; otherwise gameInfoPending lets checkNtp
	 * send it later.
	 */
	private void registerPushNotification(final Activity activity) {
		String regId = null;

		try {
			// MUST Check device and manifest
			GCMRegistrar.checkDevice(activity);
			GCMRegistrar.checkManifest(activity);
			regId = GCMRegistrar.getRegistrationId(activity);
			// Device or manifest checks that throw leave regId null, so the registration branch
			// below is tried anyway.
			PhoneInfo.getInstance().setRegistrationId(regId);
		} catch (Exception e) {
			Logger2.getInstance().debug("MoboSDK",
					"PushNotificationRegister error");

		}

		Log.d("MoboSDK", "registerPushNotification, regId: " + regId);

		if (TextUtils.isEmpty(regId)) {
			try {
				GCMRegistrar
						.register(
								activity,
								activity.getResources()
										.getString(
												activity.getResources()
														.getIdentifier(
																"gcm_id",
																"string",
																activity.getPackageName())));
				// The callback is stored statically on GCMIntentService, and a later registration
				// replaces it.
				GCMIntentService.onRegisterCompleted = new IPushNotificationCallback() {

					@Override
					public void onOK(final String regId) {
						PhoneInfo.getInstance().setRegistrationId(regId);
						Logger2.getInstance().debug("MoboSDK",
								"registerPushNotification: " + regId);

						if (ApiClient.getTimeOffset() != -2 * 1000)
							instance.sendGameInfo(gameInfo);
						else
							MEUtil.gameInfoPending = true;
					}

					@Override
					public void onFail(Object data) {
						Logger2.getInstance().error("MoboSDK",
								"onFail, regId: " + data);
					}
				};

			} catch (Exception e) {
				Logger2.getInstance().error(
						"MoboSDK",
						"pushNotificationRegister Error: "
								+ e.getMessage());
			}
		} else {
			if (ApiClient.getTimeOffset() != -2 * 1000)
				sendGameInfo(gameInfo);
			else
				MEUtil.gameInfoPending = true;
		}
	}

	/**
	 * Opens the payment screen with no payment notify callback.
	 */
	public void callPayment() {
		callPayment(null);
	}

	/**
	 * Runs on the main looper. MEUtil.paymentShowing blocks a second payment screen until doAction
	 * receives a PaymentSDK notification, and the payment is not opened while an SDK layer is
	 * shown.
	 */
	public void callPayment(final PaymentNotify paymentNotify) {
		// Posting to the main looper lets this be called from any thread, since the dialog must be
		// opened on the UI thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				if (!MEUtil.paymentShowing && !LayerBase.showLayerFlag) {
					Logger2.getInstance().debug("MoboSDK", "Call Payment");
					GuiManager2.getInstance().hideMeButtonOnPause();
					MEUtil.paymentShowing = true;
					PaymentSdk.getInstance().openPaymentDialog(mActivity, gameInfo,
							MoboSDK.getInstance(), paymentNotify);
				}
			}
		});
	}

	/**
	 * Reads sdk_mobo_logout_without_form_flag; parseBoolean is true only for "true" in any case,
	 * and a missing resource leaves it false. With the flag on and isShowLoginForm false, nothing
	 * is cleared and no form appears. Otherwise the session is cleared and authorization is
	 * retried. isShowLoginForm is then set to true, so the next call shows the form.
	 */
	public void loginMoboSDK(Activity activity) {
		Boolean logoutWithoutForm = false;

		try {
			logoutWithoutForm = Boolean.parseBoolean(MoboSDK.getInstance()
					.getActivity()
					.getString(ResourceHelper.getStringId("sdk_mobo_logout_without_form_flag")));
		} catch (Exception e) {
		}

		if (logoutWithoutForm) {
			if (!MoboSDK.getInstance().getIsShowLoginForm()) {
				Log.w("MoboSDK", "game recall login : flagShowInputPhone && MoboSDK.getInstance().getIsShowLoginForm() == false ");
			} else {
				Log.w("MoboSDK", "game recall login : show input phone");
				Logger2.getInstance().debug("MoboSDK", "loginMoboSDK...");
				UserSession.getInstance().clearUserId();
				UserSession.getInstance().clearAccessToken();
				UserSession.getInstance().clearPhone();
				UserSession.getInstance().clearFacebookInfo();

				GuiManager2.getInstance().authorizeWithRetry(false);
			}
		} else {
			Log.w("MoboSDK", "game recall login : show input phone");
			Logger2.getInstance().debug("MoboSDK", "loginMoboSDK...");
			UserSession.getInstance().clearUserId();
			UserSession.getInstance().clearAccessToken();
			UserSession.getInstance().clearPhone();
			UserSession.getInstance().clearFacebookInfo();

			GuiManager2.getInstance().authorizeWithRetry(false);
		}
		MoboSDK.getInstance().setIsShowLoginForm(true);
	}

	/**
	 * Clears the whole session before device authorization with the first argument true, the form
	 * that checkLoginState opens once after runMoboSDK.
	 */
	public void loginMoboSDKSSO(Activity activity) {
		Logger2.getInstance().debug("MoboSDK", "loginMoboSDK...");
		UserSession.getInstance().clearUserId();
		UserSession.getInstance().clearAccessToken();
		UserSession.getInstance().clearPhone();
		UserSession.getInstance().clearFacebookInfo();

		GuiManager2.getInstance().authorizeDevice(true, false);
	}

	/**
	 * Keeps the listener in the static field before logging in, so resetSession and others use it
	 * instead of the activity.
	 */
	public void loginMoboSDK(Activity activity,
			OnLoginListener listener) {
		loginListener = listener;
		loginMoboSDK(activity);
	}

	/**
	 * Read by loginMoboSDK; nothing in this class sets it to false, only the public setter can.
	 */
	private Boolean isShowLoginForm = true;

	/**
	 * Set after the first successful AppsFlyer send in onCreate or onStart, so the install
	 * tracking is sent once per SDK instance.
	 */
	private boolean appsFlyerSent = false;

	public void setIsShowLoginForm(Boolean isShowLoginForm) {
		this.isShowLoginForm = isShowLoginForm;
	}

	public Boolean getIsShowLoginForm() {
		return this.isShowLoginForm;
	}

	/**
	 * With the flag resource true this goes through logoutFromServer and shows no form; otherwise
	 * both server outcomes clear the session and show the phone login view on the UI thread.
	 */
	public void logout() {
		Boolean logoutWithoutForm = false;

		try {
			logoutWithoutForm = Boolean.parseBoolean(MoboSDK.getInstance()
					.getActivity()
					.getString(ResourceHelper.getStringId("sdk_mobo_logout_without_form_flag")));
		} catch (Exception e) {
		}

		if (logoutWithoutForm) {
			logoutFromServer();
		} else {
			mActivity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ApiClient.getInstance().logout(
							UserSession.getInstance().getAccessToken(),
							new ResultListener<String>() {

								@Override
								public void onSuccess(String key) {
									resetSession();
									MoboSDK.getInstance().getActivity()
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											GuiManager2.getInstance()
											.showDialog(
													new LoginPhoneView(
															mActivity));
										}
									});
								}

								@Override
								public void onFail(String error) {

									resetSession();
									// show login dialog
									MoboSDK.getInstance().getActivity()
									.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											GuiManager2.getInstance()
											.showDialog(
													new LoginPhoneView(
															mActivity));
										}
									});
									Logger2.getInstance()
									.error("MoboSDK",
											"logout onFail: "
													+ error);
								}
							});
				}
			});
		}
	}

	/**
	 * Also sets the activity and resource context, since tracking may be requested before
	 * runMoboSDK; the call itself happens on messageHandler as message 119.
	 */
	public void moboTracking(Activity activity, int operation) {
		mActivity = activity;
		ResourceHelper.setContext(mActivity.getApplicationContext());
		Message msg = new Message();
		msg.arg1 = 119;
		msg.arg2 = operation;
		messageHandler.sendMessage(msg);
	}

	/**
	 * Synchronized so that concurrent callers create only one tracker; it stays null, and is
	 * returned as null, if creation throws.
	 */
	public synchronized Tracker getDefaultTracker(Activity activity) {
		if (gaTracker == null) {
			try {
				GoogleAnalytics analytics = GoogleAnalytics
						.getInstance(activity);

				gaTracker = analytics.newTracker(R.xml.global_tracker);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		return gaTracker;
	}

	public Activity getActivity() {
		return MoboSDK.mActivity;
	}

	public ConnectionManager getConnectionManager() {
		return connectionManager;
	}

	/**
	 * Sets the activity, GA tracker, resources, preferences, connection manager, Facebook SDK and
	 * language, then starts each ad tracker in its own try block so one failure does not stop the
	 * rest. Pixel tracking starts only when both pixel resources are non-empty.
	 */
	public void onCreate(Activity act) {
		mActivity = act;
		gaTracker = getDefaultTracker(mActivity);

		if (gaTracker != null)
			gaTracker.send(new HitBuilders.ScreenViewBuilder().build());
		else
			Log.i("MoboSDK", ">>>GA:mTracker NULL");

		ResourceHelper.setContext(mActivity.getApplicationContext());
		Preference.init(mActivity.getApplicationContext());

		connectionManager = new ConnectionManager(act);

		FacebookSdk.sdkInitialize(mActivity);

		if (!GuiManager2.getInstance().ensureLanguageSet()) {
			int languageCode = GuiManager2.getInstance().getLanguageCode();
			GuiManager2.getInstance().setLanguage2(languageCode);
		}
		GuiManager2.getInstance().resetGuiLayer();

		if (!appsFlyerSent) {
			Log.d("LMQ", "mSentAppsfyer");
			try {
				String appsflyerId = mActivity.getResources().getString(
						R.string.appsflyer_id);
				// The appsflyer_id resource is stored encrypted and decrypted before use; on
				// failure the flag stays false, so onStart tries again.
				AppsFlyerLib.setAppsFlyerKey(SecurityUtils.decrypt(appsflyerId));
				AppsFlyerLib.sendTracking(mActivity.getApplicationContext());
				appsFlyerSent = true;
			} catch (Exception e) {
				Logger2.getInstance().error("MoboSDK",
						"onCreate Error: " + e.toString());
			}
		}

		try {
			String converstionId = mActivity.getResources().getString(
					ResourceHelper.getStringId("ads_converstionId"));
			String label = mActivity.getResources().getString(
					ResourceHelper.getStringId("ads_label"));
			String value = mActivity.getResources().getString(
					ResourceHelper.getStringId("ads_value"));

			AdWordsConversionReporter.reportWithConversionId(
					mActivity.getApplicationContext(), converstionId, label,
					value, false);
		} catch (Exception e) {
			Logger2.getInstance()
			.error("MoboSDK", "onCreate Error: " + e.toString());
		}

		/**
		 * facebook event
		 */
		try {
			String app_id = mActivity.getResources().getString(
					ResourceHelper.getStringId("app_id"));
			AppEventsLogger.activateApp(mActivity.getApplicationContext(),
					app_id);
		} catch (Exception e) {
			Logger2.getInstance()
			.error("MoboSDK", "onCreate Error: " + e.toString());
		}

		/**
		 * pixel tracking
		 */
		String pixelApp = act.getResources().getString(ResourceHelper.getStringId("pixel_app"));
		String pixelKey = act.getResources().getString(ResourceHelper.getStringId("pixel_key"));


		if (!TextUtils.isEmpty(pixelApp) && !TextUtils.isEmpty(pixelKey)) {
			Log.d("MoboSDK", "---------- PixelTracking ----------");
			// The pixel info string is "channel=" followed by the saved channel, for example
			// "channel=abc" for channel abc.
			String pixelInfo = "channel=" + SdkProperties.getInstance(mActivity).getChannel();

			pixelEnabled = true;

			/** main pixelTracking */
			Tracking.instance().onCreate(act);
			Tracking.instance().setTrackingDomain("https://engine.itracking.io/");
			Tracking.instance().init(pixelApp, pixelKey, pixelInfo);
			Tracking.instance().trackingInstall();

			AppLinkData.fetchDeferredAppLinkData(act.getApplicationContext(),
					new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
							// The deferred app link's native URL is passed on as the referrer only
							// if pixel tracking is still enabled when the callback arrives.
							if (appLinkData != null && pixelEnabled) {
								Bundle bundle = appLinkData.getArgumentBundle();
								String nativeUrl = bundle.getString("com.facebook.platform.APPLINK_NATIVE_URL");
								Tracking.instance().setReferrer(nativeUrl);
							}
						}
					}
			);

		} else {
			Log.d("MoboSDK", "pixel_app or pixel_key empty!!!");
			pixelEnabled = false;
		}
	}

	/**
	 * pendingSsoLogin is set before start-up so that checkLoginState, at the end of the chain, can
	 * open the SSO login once when no session exists.
	 */
	public void runMoboSDK(Activity activity) {
		mActivity = activity;
		pendingSsoLogin = true;
		initMoboSDK(activity);
	}

	/**
	 * The listener is stored before start-up so that later login callbacks reach it rather than
	 * the activity.
	 */
	public void runMoboSDK(Activity activity, OnLoginListener listener) {
		loginListener = listener;
		runMoboSDK(activity);
	}

	private boolean pendingSsoLogin = false;

	/**
	 * Empty info is ignored and changes nothing. Otherwise the info is kept and handed to MTSDK,
	 * but it goes to the server only once a push registration id exists; the registration callback
	 * later sends the stored gameInfo.
	 */
	public void sendGameInfo(String info) {
		if (TextUtils.isEmpty(info))
			return;

		gameInfo = info;
		MTSDK.getInstance().setGameData(gameInfo);

		PhoneInfo.setActivity(mActivity);
		String regId = PhoneInfo.getInstance().getRegistrationId();
		if (!TextUtils.isEmpty(regId)) {
			final String userAccessToken = UserSession.getInstance().getAccessToken();
			ApiClient.getInstance().sendGameInfo(userAccessToken, gameInfo, regId,
					"production", new ResultListener<String>() {
						@Override
						public void onSuccess(String key) {

						}

						@Override
						public void onFail(String error) {

						}
					});
		}
	}

	public void setAppsflyerInfo(String appsflyerInfo) {
		UserSession.getInstance().setAppsflyerInfo(appsflyerInfo);
	}

	/**
	 * Returns the SDK access token only for a Facebook-linked session, and "" otherwise.
	 */
	public String getFbAccessToken() {
		if (UserSession.getInstance().isFacebookLinked()) {
			return UserSession.getInstance().getAccessToken();
		} else {
			return "";
		}
	}

	/**
	 * Returns the token saved under FB_ACCESS_TOKEN_EVENT, or "" when none is saved.
	 */
	public String getFbAccessTokenEvent() {
		String fbToken = Preference
				.getInstance()
				.get("FB_ACCESS_TOKEN_EVENT");
		if (!TextUtils.isEmpty(fbToken)) {
			return fbToken;
		} else {
			return "";
		}
	}

	/**
	 * Fills the shared ModelRequestInfo for the event library: no phone, the event secret key, the
	 * Facebook id or "empty", the session token and id, the time offset and the SDK version. It
	 * serializes the model right away. setJsonForPaymentCallback fills the same model with payment
	 * values, so fields this method does not set, such as package name and tracking info, keep
	 * whatever the last payment build left.
	 */
	public String getGeneralInfo() {
		ModelRequestInfo.getInstance().setPhone(null);
		String eventSecretKey = mActivity.getResources().getString(ResourceHelper.getStringId("event_secret_key"));
		ModelRequestInfo.getInstance().setSecretKey(eventSecretKey);

		String fbId = UserSession.getInstance().getFacebookId();
		if (TextUtils.isEmpty(fbId)) {
			fbId = "empty";
		}
		ModelRequestInfo.getInstance().setFacebookId(fbId);

		ModelRequestInfo.getInstance().setAccessToken(UserSession.getInstance().getAccessToken());
		ModelRequestInfo.getInstance().setMoboId(UserSession.getInstance().getUserId());

		ModelRequestInfo.getInstance().setTime(ApiClient.getTimeOffset());
		ModelRequestInfo.getInstance().setSdkVersion(mActivity.getString(ResourceHelper.getStringId("mobosdk_ver")));

		String result = vn.zenvenix.lib.Message.GSON
				.toJson(
						ModelRequestInfo
								.getInstance());

		// the result holds the secret key and access token, so it is not logged
		Logger2.getInstance().debug("MoboSDK", "Event result created");

		return result;
	}

	/**
	 * paused makes the kick timer skip its server call until onResume.
	 */
	public void onPause() {
		paused = true;
		Logger2.getInstance().debug("MoboSDK", "~~> onPause");

		ShowLogController.getInstance().stopLogService();
		GuiManager2.getInstance().hideMeButtonOnPause();
		GuiManager2.getInstance().stopMeService();

		Logger2.getInstance().info("MoboSDK",
				String.valueOf(MEUtil.paymentShowing));

		/**
		 * pixel tracking
		 */
		if (pixelEnabled) {
			Tracking.instance().onPause();
		}

	}

	/**
	 * The ME button comes back only when METouchService.menuState is 2 and no GuiManager2 dialog
	 * is showing; the language reset needs an activity.
	 */
	public void onResume() {
		paused = false;
		Logger2.getInstance().debug("MoboSDK", "~~> onResume");

		boolean dialogShowing = GuiManager2.dialog != null
				&& GuiManager2.dialog.isShowing();

		if (METouchService.menuState == 2 && !dialogShowing) {
			Log.d("MoboSDK",
					"onResume >>GuiManager.getInstance().showMeButtonFromService()");

			GuiManager2.getInstance().showMeButton();
		}

		if (mActivity != null) {
			resetLanguageLayout();

			/**
			 * pixel tracking
			 */
			if (pixelEnabled) {
				Tracking.instance().onResume();
			}

		}
	}

	/**
	 * Ends the whole process after cleanup, so every static field and singleton here starts fresh
	 * on the next launch.
	 */
	public void onDestroy() {
		Logger2.getInstance().debug("MoboSDK", "~~> onDestroy");
		GuiManager2.getInstance().destroyDialog();
		/**
		 * pixel tracking
		 */
		if (pixelEnabled) {
			Tracking.instance().onDestroy();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Handles notifications coming from the login and payment modules.
	 *
	 * @param module
	 * @param errorCode
	 * @param message
	 */

	public void doAction(final String module, final int errorCode, final String message) {
		Logger2.getInstance().debug("MoboSDK", "module = " + module + " code = " + Integer.toString(errorCode) + " msg = " + message);
		// Notifications with no module name are logged and dropped.
		if (module == null || module.isEmpty()) {
			return;
		}
		// DOMAIN_FAIL from any module fetches the domains again and reapplies them to ApiClient,
		// MTSDK and PaymentSdk, like message 122 does but without Logger2 or the MEUtil app id.
		if (errorCode == DOMAIN_FAIL) {
			DomainGetter.getInstance().fetchDomains(
					new DomainGetter.DomainCallback() {
						@Override
						public void onFinished() {
							ApiClient.getInstance().setParams(infoBundle);
							ApiClient.setUrl(ModelDomain
									.getInstance()
									.getUrlGraphMobo());
							MTSDK.getInstance().setEVENT_LIB_DOMAIN_NAME(
									ModelDomain.getInstance()
									.getUrlServiceMobo(),
											instance);
							ModelDomain md = ModelDomain
									.getInstance();
							PaymentSdk
							.getInstance()
							.setDomains(md.getUrlPaymentService(),
									md.getUrlPaymentMopay(),
											md.getUrlGraphMobo(), instance);
						}
					});
		}

		if ("LoginSDK".equals(module)) {
			switch (errorCode) {

			// -3 rebuilds the event JSON first; the payment JSON is posted to the main looper and
			// built after it.
			case -3: {
				String values = getGeneralInfo();
				MTSDK.getInstance().init(mActivity, values);
				setJsonForPaymentCallback(UserSession.getInstance().getAccessToken(), UserSession.getInstance().getUserId());
				break;
			}
			}
		} else if (module.startsWith("PaymentSDK")) {
			// Any PaymentSDK notification clears MEUtil.paymentShowing. Codes 0, 1, 2, 104 and 106 keep
			// it cleared. Every other code puts it back, so callPayment stays blocked.
			MEUtil.paymentShowing = false;
			switch (errorCode) {
			// Closing the payment screen brings back the ME button unless an SDK layer is in
			// front.
			case CLOSE: {
				if (!LayerBase.showLayerFlag) {

					Logger2.getInstance().debug("MoboSDK",
							"~~~> public void doAction(String module, int code, String msg)");
					GuiManager2.getInstance().showMeButton();
				}
				break;
			}
			// Opens the image picker view with 2 as its second argument, but only when the server
			// enabled the ME button.
			case 1:
				if (ModelSettings.getInstance().isMeButtonEnabled()) {
					GuiManager2.getInstance().showDialog(
							new ImagePickerView(mActivity,
									2));
				}

				break;
			case NETWORK_ERROR:
				GuiManager2.getInstance().showMeButton();
				break;
			// An invalid token shows the server message in an OK dialog and starts device
			// authorization again.
			case ACCESS_TOKEN_INVALID:
				GuiManager2.getInstance().showOKDialog(
						message,
						getActivity()
								.getString(
										ResourceHelper
												.getStringId("error_dialog_title")),
										getActivity()
												.getString(
														ResourceHelper
																.getStringId("error_dialog_button")));
				MEUtil.authorizeDevice();

				break;
			// A session without a phone number gets the guest phone view; one with a phone number
			// gets the account activation layer.
			case ACCOUNT_NOT_ACTIVE:
				// check login with facebook
				if (TextUtils.isEmpty(UserSession.getInstance().getPhone())) {
					GuiManager2.getInstance().showDialog(
							new GuestPhoneView(mActivity));
				} else {
					GuiManager2.getInstance().showDialog(
							new LayerActiveAccount(mActivity));
				}

				break;
			default:
				MEUtil.paymentShowing = true;
				break;
			}
		} else {
			// Notifications from other modules can only show or hide the ME button.
			switch (errorCode) {
			case SHOW_ME_BUTTON: {
				GuiManager2.getInstance().showMeButton();
				break;
			}
			case HIDE_ME_BUTTON:
				GuiManager2.getInstance().hideMeButton();
				break;
			}
		}
	}

	@Override
	public void onSdkNotify(String module, int code, String msg) {
		Log.d("MoboSDK", "MoboSDK.onSdkNotify() " + msg);
		doAction(module, code, msg);
	}

	/**
	 * debugFlag starts true and nothing in this class changes it.
	 */
	public boolean isDebugFlag() {
		return debugFlag;
	}

	private boolean debugFlag = true;

	/**
	 * Does nothing until an activity has been set. It reconnects the connection manager and tries
	 * AppsFlyer again if no send has succeeded yet.
	 */
	public void onStart() {
		if (MoboSDK.getInstance().getActivity() != null) {
			Logger2.getInstance().debug("MoboSDK", "~~> onStart");
			if (connectionManager != null)
				connectionManager.connect();

			if (!appsFlyerSent) {
				try {
					AppsFlyerLib
					.setAppsFlyerKey(SecurityUtils
							.decrypt(mActivity
									.getResources()
									.getString(
											R.string.appsflyer_id)));
					AppsFlyerLib.sendTracking(mActivity
							.getApplicationContext());
					appsFlyerSent = true;
				} catch (Exception e) {
					Logger2.getInstance().error("MoboSDK", e.toString());
				}
			}

			/**
			 * pixel tracking
			 */
			if (pixelEnabled) {
				Tracking.instance().onStart();
			}
		}
	}

	/**
	 * Mirrors onStart: disconnects, hides the ME button and stops its service.
	 */
	public void onStop() {
		if (connectionManager != null)
			connectionManager.disconnect();
		GuiManager2.getInstance().hideMeButtonOnPause();
		GuiManager2.getInstance().stopMeService();
		Logger2.getInstance().debug("MoboSDK", "~~> onStop");

		/**
		 * pixel tracking
		 */
		if (pixelEnabled) {
			Tracking.instance().onStop();
		}
	}

	/**
	 * Returns true only for the back key and does no other work.
	 */
	public boolean onBack(int keyCode, KeyEvent event) {
		return (keyCode == KeyEvent.KEYCODE_BACK);
	}

	/**
	 * Passes the result to AuthManager and the connection manager first. Request codes 31 and 32
	 * then resolve the picked image to a file path for ImagePickerView. A cancelled pick still
	 * notifies the picker with an empty path, but a null URI returns without notifying it.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		AuthManager.onActivityResult(requestCode, resultCode, data);
		if (connectionManager != null)
			connectionManager.onActivityResult(requestCode, resultCode, data);

		// 31 and 32 are the image picker request codes
		if ((requestCode == 31)
				|| (requestCode == 32)) {
			String picturePath = ""; // return the file path of the image
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = null;
				if (requestCode == 31) {
					selectedImage = data.getData();
				} else if (requestCode == 32) {
					selectedImage = data.getData();

					// Only the read and write grant bits present on the returned intent are kept
					// when the persistable permission is taken for request 32.
					final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					mActivity.getContentResolver().takePersistableUriPermission(selectedImage, takeFlags);
				}

				if (selectedImage == null) {
					return;
				}

				Cursor cursor = null;
				try {
					String filePathColumn = MediaStore.Images.Media.DATA;
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
						cursor = mActivity.getContentResolver().query(selectedImage, null, null, null, null);
						if (cursor != null) {
							int idx = cursor.getColumnIndexOrThrow(filePathColumn);
							cursor.moveToFirst();
							picturePath = cursor.isNull(idx) ? "" : cursor.getString(idx);
						}
					} else {
						// On KitKat and later the document id is "type:id", for example
						// "image:42", and the part after the colon is looked up by _ID in external
						// images; an id without a colon leaves the path empty.
						String wholeID = DocumentsContract.getDocumentId(selectedImage);
						String[] id = wholeID.split(":");
						if (id.length > 1) {
							String imageId = id[1];

							cursor = mActivity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									new String[]{filePathColumn}, MediaStore.Images.Media._ID + "=?",
									new String[]{imageId}, null);

							int columnIndex = cursor.getColumnIndex(filePathColumn);
							if (cursor.moveToFirst()) {
								picturePath = cursor.getString(columnIndex);
							}
						}
					}
				} catch (Exception e) {
					// Resolution errors, such as a URI that is not a document, are logged and
					// leave the path empty; the cursor is closed in every case.
					Logger2.getInstance().error("MoboSDK", "Image picker error: " + e.getMessage());
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}

			ImagePickerView.imagePath = picturePath;
			ImagePickerView.onImagePicked();
		}
	}

	/**
	 * Language and dialog layout are reapplied after a configuration change, as in onResume.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		resetLanguageLayout();
	}

	public void startRecord() {
		GuiManager2.getInstance().startRecord();
	}

	public void stopRecord() {
		GuiManager2.getInstance().stopRecord();
	}

	/**
	 * Passes the server list request and its callback straight to ApiClient.
	 */
	public void getServerList(
			final ResultListener<String> responseCallback) {
		ApiClient.getInstance().getServerList(responseCallback);
	}

	/**
	 * With a token, code "500102" returns the avatar from the user info and any other code returns
	 * "". A response that cannot be parsed calls neither callback method, and a failed call
	 * reports onFail with "".
	 */
	public void getUserAvatar(final ResultListener<String> responseCallback) {
		if (UserSession.getInstance().getAccessToken() != null) {
			ApiClient
			.getInstance()
			.fetchUserInfo(
					UserSession.getInstance().getAccessToken(),
					new ResultListener<String>() {
						@Override
						public void onSuccess(String key) {
							vn.zenvenix.lib.Message message = vn.zenvenix.lib.Message
									.fromJson(
											key,
											vn.zenvenix.lib.Message.class);
							if (message != null) {
								if ("500102"
										.equals(message
												.getCode())) {
									ModelGetInfo model = message
											.getDataObject(ModelGetInfo.class);

									responseCallback
									.onSuccess(model
											.getAvatar());
								} else {
									responseCallback.onSuccess("");
								}
							}
						}

						@Override
						public void onFail(String error) {
							Logger2.getInstance().error("MoboSDK",
									"Get info error: " + error);
							responseCallback.onFail("");
						}
					});
		}
	}

	/**
	 * Sends the event to AppsFlyer and to pixel Tracking, which gets the map in its toString form;
	 * without an activity it only logs.
	 */
	public void trackEvent(final String eventName,
			final Map<String, Object> eventValue) {
		if (mActivity != null) {
			AppsFlyerLib.trackEvent(mActivity, eventName, eventValue);
			Tracking.instance().trackingInAppEvent(eventName, eventValue.toString());
		}
		else {
			Logger2.getInstance().error("MoboSDK", "trackEvent - Activity null!");
		}
	}

	/**
	 * Does nothing until an activity has been set, like showMeButton below.
	 */
	public void hideMebutton() {
		if (null != MoboSDK.getInstance().getActivity()) {
			GuiManager2.getInstance().hideMeButton();
		}
	}

	public void showMeButton() {
		if (null != MoboSDK.getInstance().getActivity()) {
			Log.e("MoboSDK",
					">>MoboSDK.showMeButton():GuiManager.getInstance().showMeButtonFromService()");
			GuiManager2.getInstance().showMeButton();
		}
	}

	/**
	 * Runs on the main looper and fills the shared ModelRequestInfo for payments: phone, payment
	 * secret key, no Facebook id, the given token and id, the time offset, package name and
	 * version. tracking_info is added only when an advertising id is known. The JSON goes to
	 * PaymentSdk.setJson, and because the post is deferred, its values overwrite any event values
	 * set in the meantime.
	 */
	public void setJsonForPaymentCallback(final String accessToken,
			final String mboId) {

		new Handler(Looper.getMainLooper()).post(new Runnable() {

			@Override
			public void run() {
				String phone = UserSession.getInstance().getPhone();
				ModelRequestInfo.getInstance().setPhone(phone);
				String payment_secret_key = mActivity.getResources().getString(
						ResourceHelper.getStringId("payment_secret_key"));
				ModelRequestInfo.getInstance().setSecretKey(
						payment_secret_key);
				ModelRequestInfo.getInstance().setFacebookId(null);
				ModelRequestInfo.getInstance().setAccessToken(accessToken);
				ModelRequestInfo.getInstance().setMoboId(mboId);

				ModelRequestInfo.getInstance().setTime(ApiClient.getTimeOffset());
				ModelRequestInfo.getInstance().setPackageName(
						mActivity.getPackageName());
				ModelRequestInfo.getInstance().setSdkVersion(
						mActivity.getString(ResourceHelper
								.getStringId("mobosdk_ver")));

				if (ModelDeviceInfo.getInstance().getAdvId() != null) {
					JSONObject trackingInfo = new JSONObject();
					JSONObject pixel = new JSONObject();
					try {

						trackingInfo
						.put("appsflyer_id",
								mActivity
								.getResources()
								.getString(
										R.string.appsflyer_id));
						trackingInfo
						.put("google_aid",
								ModelDeviceInfo
								.getInstance()
								.getAdvId()
								.toUpperCase(
										Locale.getDefault()));

						if (pixelEnabled) {
							pixel.put("device_id", Tracking.instance().getDeviceId());
							pixel.put("track_id", Tracking.instance().getTrackId());
							trackingInfo.put("pixel", pixel);
						}

						// The tracking JSON is URL-encoded with the single-argument encoder before
						// it goes into the request model.
						ModelRequestInfo
								.getInstance()
								.setTrackingInfo(
										URLEncoder
												.encode(trackingInfo
														.toString()));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				String mesg = vn.zenvenix.lib.Message.GSON
						.toJson(ModelRequestInfo.getInstance());
				// the result holds the secret key and access token, so it is not logged
				Logger2.getInstance().debug("MoboSDK",
						"Payment result created");

				PaymentSdk.getInstance().setJson(mesg);
			}
		});

	}

	/*
	 *
	 * the following function find option for active from root var is json
	 * return from Init API Call
	 */
	private String getOptionValues(final String mesg) {
		// Returns data.options as a JSON string, for example {"data":{"options":{"event":true}}}
		// gives {"event":true}; a missing key or invalid JSON is logged and returns null.
		String result = null;
		try {
			JSONObject rootObj = new JSONObject(mesg);
			rootObj = rootObj.getJSONObject("data");
			result = rootObj.getJSONObject("options").toString();
		} catch (JSONException e) {
			Logger2.getInstance().error("MoboSDK",
					"getOptionvalues Error: " + e.getMessage());
		}

		return result;
	}

	/**
	 * When no listener was given, the activity must implement OnLoginListener, or the cast throws
	 * ClassCastException.
	 */
	public OnLoginListener getOnLoginListener() {
		if (loginListener == null) {
			loginListener = (OnLoginListener) MoboSDK.getInstance().getActivity();
		}
		return loginListener;
	}

	/**
	 * Replaces the static listener used by getOnLoginListener, resetSession and the login flows.
	 */
	public void setOnLoginListener(OnLoginListener loginListener) {
		MoboSDK.loginListener = loginListener;
	}

}
