package vn.lanbevan.sdk.event.mtsdk;

import android.app.Activity;
import android.webkit.WebView;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.zenvenix.lib.OnSdkNotify;
import vn.zenvenix.lib.ResultListener;

/**
 * Event SDK state: the host activity, the SDK JSON (moboSDKData) and game data the event page is
 * signed with, and the event domain.
 */
public class MTSDK {
	/**
	 * Created on the first getInstance and kept for the life of the process.
	 */
	private static MTSDK instance;

	/**
	 * Static, so these values are shared by every caller and survive a new init.
	 */
	public static WebView web;
	public static String gameData;
	public static String moboSDKData;

	public boolean isUseFbEvent = false;
	/**
	 * Ignores both outcomes, so callers can call it without a null check until a real listener is
	 * set.
	 */
	public ResultListener<String> callback = new ResultListener<String>() {
		@Override
		public void onSuccess(String result) {
		}

		@Override
		public void onFail(String error) {
		}
	};

	private Activity activity;
	private String eventLibDomainName;

	public static MTSDK getInstance() {
		if (instance == null)
			instance = new MTSDK();
		return instance;
	}

	public void init(Activity activity, String json) {
		this.activity = activity;
		// The JSON goes into the static moboSDKData, so it stays when a later init passes another
		// activity.
		moboSDKData = json;
	}

	/** Before init (no channel update or login yet) the SDK's activity stands in. */
	public Activity getActivity() {
		return activity != null ? activity : MoboSDK.getInstance().getActivity();
	}

	public void setEVENT_LIB_DOMAIN_NAME(String url, OnSdkNotify notify) {
		eventLibDomainName = url;
	}

	public String getEVENT_LIB_DOMAIN_NAME() {
		return eventLibDomainName;
	}

	public void setGameData(String data) {
		gameData = data;
	}
}
