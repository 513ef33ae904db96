/*
 * Shows an event web page inside a layer that takes 90% of the screen and builds signed request
 * URLs for the event and payment endpoints. The constructor inflates the WebView layout and stores
 * the given JSON in the shared SDKProperties singleton. It caches the secret key and clock offset
 * in static fields, sizes the layer, then loads the signed link. The static getAPI builds a seed
 * from the SDKProperties values, the package name, the game data and a time-based code, derives a
 * token with TOTPUtils, and appends the same values as query parameters. The constructor or
 * setJson must run before the static helpers so that the cached key and offset reflect the current
 * JSON.
 */
package vn.lanbevan.sdk.event.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import java.net.URLEncoder;

import com.me.utils.Utilities;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import vn.lanbevan.sdk.event.webviewclient.MTWebviewClient;
import vn.zenvenix.lib.HTTPUtils;
import vn.zenvenix.lib.ResultListener;
import vn.zenvenix.lib.TOTPUtils;

public class LayerEvent extends RelativeLayout {

	private static final String TAG = "LayerEvent";
	private WebView webView;
	private String link = "";
	/**
	 * Secret used by TOTPUtils for both the time code and the token; it is shared by every
	 * instance and the static helpers, and refreshed by the constructor and setJson.
	 */
	private static String TOTPUtils_KEY = "";
	/**
	 * Offset in seconds added to the device clock before the time code is computed, read from the
	 * "dtime" key.
	 */
	static long dTime = 0;
	static String sInfoEncode = "";
	ResultListener<String> listenner;

	public LayerEvent(Context context, String json,
			ResultListener<String> listenner) {
		super(context);
		this.listenner = listenner;
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(
				ResourceHelper.getLayoutId("sdk_mobo_event_webview_event"),
				this);
		webView = (WebView) findViewById(ResourceHelper
				.getIdId("wb_webview"));
		// Each new layer overwrites MTSDK's static reference with its own WebView.
		MTSDK.web = webView;
		// The JSON must be stored before the two reads below, because both getters read the parsed
		// object that setJson creates.
		SDKProperties.getInstance().setJson(json);
		TOTPUtils_KEY = SDKProperties.getInstance().getSecretKey();
		dTime = SDKProperties.getInstance().getDTime();

		sInfoEncode = Utilities.encodeParam(json);
		// Example: a 1080x1920 display gives a 972x1728 layer with a left margin of 540-486=54 and
		// a top margin of 960-864=96.
		DisplayMetrics displayMetrics = new DisplayMetrics();
		MTSDK.getInstance().getActivity().getWindowManager()
				.getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		int height = displayMetrics.heightPixels;
		// Layer takes 90% of the screen and is centered
		int widthDialog = (int) (width * 0.9);
		int heightDialog = (int) (height * 0.9);
		int dialogLeftMargin = (width / 2) - (widthDialog / 2);
		int dialogTopMargin = (height / 2) - (heightDialog / 2);
		GuiManager2.getInstance().resizeLayer(dialogLeftMargin, dialogTopMargin,
				widthDialog, heightDialog);

		// Runs last, so the layer is already sized and the static key is already set when the link
		// is signed.
		iniWebview();
	}

	// Appends the session parameters and a TOTP-signed token to the given URL
	public static String getAPI(String link, String action) {
		// The code is computed once, so the value that ends the seed is exactly the one sent as
		// the otp parameter.
		String otp = getOtp();
		// The seed joins the action and then the values in the same order as the parameters
		// appended below, with the otp last.
		String seed = action + SDKProperties.getInstance().getAccessToken()
				+ SDKProperties.getInstance().getChannel()
				+ SDKProperties.getInstance().getPlatform()
				+ SDKProperties.getInstance().getUserAgent()
				+ SDKProperties.getInstance().getTelco()
				+ SDKProperties.getInstance().getLang()
				+ SDKProperties.getInstance().getIPUser()
				+ SDKProperties.getInstance().getVersion()
				+ SDKProperties.getInstance().getApp()
				+ MoboSDK.getInstance().getActivity().getPackageName()
				+ SDKProperties.getInstance().getDeviceID()
				+ SDKProperties.getInstance().getChannelCfg()
				+ SDKProperties.getInstance().getSd()
				+ Utilities.encodeParam(MTSDK.gameData) + otp;
		try {
			// The getters return encoded values, so the token is computed over the decoded text
			// while the URL carries the encoded form.
			seed = Utilities.decodeParam(seed);
			String token = TOTPUtils.getToken(TOTPUtils_KEY, seed);
			// Every parameter starts with "&", so the incoming link must already contain a query.
			// Only the local copy is extended and returned.
			link += "&access_token=" + SDKProperties.getInstance().getAccessToken();
			link += "&channel=" + SDKProperties.getInstance().getChannel();
			link += "&platform=" + SDKProperties.getInstance().getPlatform();
			link += "&user_agent=" + SDKProperties.getInstance().getUserAgent();
			link += "&telco=" + SDKProperties.getInstance().getTelco();
			link += "&lang=" + SDKProperties.getInstance().getLang();
			link += "&ip_user=" + SDKProperties.getInstance().getIPUser();
			link += "&version=" + SDKProperties.getInstance().getVersion();
			link += "&app=" + SDKProperties.getInstance().getApp();
			link += "&package_name="
					+ MoboSDK.getInstance().getActivity().getPackageName();
			link += "&device_id=" + SDKProperties.getInstance().getDeviceID();
			link += "&channel_cfg=" + SDKProperties.getInstance().getChannelCfg();
			link += "&sd=" + SDKProperties.getInstance().getSd();
			link += "&info=" + Utilities.encodeParam(MTSDK.gameData);
			link += "&otp=" + otp;
			link += "&token=" + token;
		} catch (Exception e) {

		}
		// If decoding or token generation throws, the link is returned with only the parameters
		// appended before the failure.
		return link;

	}

	/**
	 * Builds the same signed event URL that iniWebview loads.
	 */
	public static String getLink() {
		String link = MTSDK.getInstance().getEVENT_LIB_DOMAIN_NAME()
				+ "/?control=event&func=get_link";
		return getAPI(link, "eventget_link");
	}

	private static String getOtp() {
		long timeMils = System.currentTimeMillis() ;
		// Example: a clock at 1000 s with dTime -30 yields the code for time 970.
		long t = timeMils / 1000;
		long time = t + dTime;
		return TOTPUtils.getCode(TOTPUtils_KEY, time);
	}

	private void iniWebview() {
		link = MTSDK.getInstance().getEVENT_LIB_DOMAIN_NAME()
				+ "/?control=event&func=get_link";
		link = getAPI(link, "eventget_link");
		Log.w(TAG, "open event link");
		openWapSite(link);
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void openWapSite(String url) {
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		MTWebviewClient mtWebviewClient = new MTWebviewClient(listenner);
		webView.setWebViewClient(mtWebviewClient);
		// With this flag set, the signed URL is replaced by the bare domain.
		if (MTSDK.getInstance().isUseFbEvent) {
			url = MTSDK.getInstance().getEVENT_LIB_DOMAIN_NAME();
		}
		webView.loadUrl(url);

	}

	/**
	 * The transaction id and data are URL-encoded once, and those encoded forms go into both the
	 * query and the signing key. That key is "payment" + "payment_google" followed by the values
	 * in query order. getAPI receives only the path and query, and the domain is prepended
	 * afterwards.
	 */
	public static void verifyGoogleInapp(String google_transaction_id,
			String inapp_data) {
		google_transaction_id = URLEncoder.encode(google_transaction_id);
		inapp_data = URLEncoder.encode(inapp_data);
		String transaction_id = "empty";
		String package_name = Utilities.getPackageName(MTSDK.getInstance()
				.getActivity());
		package_name = URLEncoder.encode(package_name);

		String url = "/?control=payment&func=payment_google";
		url += "&meta_data=" + inapp_data;
		url += "&receipt_data=" + google_transaction_id;
		url += "&transaction_id=" + transaction_id;
		url += "&package_name=" + package_name;
		String key = "payment";
		key += "payment_google";
		key += inapp_data;
		key += google_transaction_id;
		key += transaction_id;
		key += package_name;

		url = MTSDK.getInstance().getEVENT_LIB_DOMAIN_NAME()
				+ getAPI(url, key);

		// Both callbacks are empty, so the outcome is not reported to any caller.
		HTTPUtils.sendHttpRequest(url, "GET", new ResultListener<String>() {

			@Override
			public void onSuccess(String content) {

			}

			@Override
			public void onFail(String content) {

			}
		});
	}

	public WebView getWebview() {
		return webView;
	}

	/**
	 * Refreshes the stored JSON and the cached key and offset for later signing. The WebView
	 * already loaded is not reloaded.
	 */
	public void setJson(Activity appCompatActivity, String json) {
		SDKProperties.getInstance().setJson(json);
		TOTPUtils_KEY = SDKProperties.getInstance().getSecretKey();
		dTime = SDKProperties.getInstance().getDTime();
	}
}
