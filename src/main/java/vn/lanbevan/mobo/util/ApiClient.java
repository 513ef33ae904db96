/*
 * One shared client: the static URL, time offset and dial prefix, together with the instance's
 * common bundle, apply to every call. setUrl therefore comes before any request, and MoboSDK must
 * already hold an activity because request reads the secret key from its resources. Each public
 * method only picks a control/func pair and its own values. request merges them into one ordered
 * map, signs it with a time-based otp, sends it through HTTPUtils and posts the outcome to the
 * main thread. request returns the otp, which only sendInformation uses.
 */
package vn.lanbevan.mobo.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.data.ModelDeviceInfo;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.zenvenix.lib.HTTPUtils;
import vn.zenvenix.lib.ResultListener;
import vn.zenvenix.lib.TOTPUtils;

/**
 * Calls the graph API. Each request goes to the graph URL with "?control=..&func=..&", the
 * parameters given to setParams and the call's own parameters (null values are left out), all
 * URL-encoded in the query, then otp and token. The token covers control, func and the values in
 * the same order plus the otp. The reply body (a vn.zenvenix.lib.Message) is handed to the
 * listener on the main thread; a transport failure goes to onFail.
 */
public class ApiClient {
	private static ApiClient instance = null;
	/**
	 * Base graph URL, read by every request.
	 */
	private static String urlGraphMobo;
	/**
	 * Server time minus local time in seconds. -2 * 1000 means "not synced by NTP yet".
	 */
	private static long timeOffset = -2 * 1000;
	/**
	 * Dial prefix of the selected country, sent with the calls that carry a phone number.
	 */
	private static String prefix;
	/**
	 * Stored by reference, so later changes to the caller's bundle show up in later requests; its
	 * non-null values are added after control and func.
	 */
	private Bundle params;
	/**
	 * Bound to the main looper, so listener callbacks run on the UI thread whichever thread
	 * HTTPUtils answers on.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	private ApiClient() {
	}

	public static ApiClient getInstance() {
		if (instance == null) {
			instance = new ApiClient();
		}
		return instance;
	}

	public static void setUrl(String url) {
		urlGraphMobo = url;
	}

	public static long getTimeOffset() {
		return timeOffset;
	}

	/**
	 * Seconds added to local Unix time when request computes the otp.
	 */
	public static void setTimeOffset(long offset) {
		timeOffset = offset;
	}

	/**
	 * Read by loginByPhone, register, registerFacebook, checkPhone and sendActivationPin; while it
	 * is null, pairs leaves it out of those queries.
	 */
	public static void setPrefix(String dialPrefix) {
		prefix = dialPrefix;
	}

	public void setParams(Bundle bundle) {
		this.params = bundle;
	}

	public void getNtp(ResultListener<String> listener) {
		request("init", "ntp", "GET", pairs(), listener);
	}

	public void sendInformation(String func, String env, String firstInstall, String deviceInfo,
			String countryInfo, long ram, Bundle bigData, ResultListener<String> listener) {
		// ram is always sent as a decimal string; the other values are left out when they are
		// null.
		Map<String, String> values = pairs("env", env, "first_install", firstInstall,
				"device_info", deviceInfo, "country_info", countryInfo, "ram", String.valueOf(ram));
		// bigData is added after the fixed values and can overwrite them; for example, a bigData
		// entry "env" replaces the env argument while keeping its place. Null bigData values are
		// skipped.
		if (bigData != null) {
			for (String key : bigData.keySet()) {
				Object value = bigData.get(key);
				if (value != null) {
					values.put(key, String.valueOf(value));
				}
			}
		}
		// MoboSDK decrypts the device id of the reply with the otp of this request.
		String otp = request("init", func, "POST", values, listener);
		// setDeviceIdDefault receives the otp that signed this request.
		ModelDeviceInfo.getInstance().setDeviceIdDefault(otp);
	}

	public void authorizeDevice(String session, ResultListener<String> listener) {
		request("user", "authorize_device", "POST", pairs("access_token", session), listener);
	}

	public void checkAuthorizeDevice(String token, ResultListener<String> listener) {
		request("user", "check_authorize_device", "POST", pairs("access_token", token), listener);
	}

	public void checkKickUser(String token, String gameInfo, ResultListener<String> listener) {
		request("user", "check_kick", "POST", pairs("access_token", token, "game_info", gameInfo), listener);
	}

	public void logout(String token, ResultListener<String> listener) {
		request("user", "logout", "POST", pairs("access_token", token), listener);
	}

	public void updateChannel(String channel, String facebookId, String token, ResultListener<String> listener) {
		request("user", "update_channel", "POST",
				pairs("channel", channel, "facebook_id", facebookId, "access_token", token), listener);
	}

	public void updateReferrer(String referrer, ResultListener<String> listener) {
		request("tracking", "referrer", "POST", pairs("referrer", referrer), listener);
	}

	/**
	 * op goes out as its decimal string, for example 3 as "3".
	 */
	public void sendTracking(int op, ResultListener<String> listener) {
		request("tracking", "sdk", "POST", pairs("op", String.valueOf(op)), listener);
	}

	public void sendGameInfo(String token, String gameInfo, String regId, String env, ResultListener<String> listener) {
		request("game", "info", "POST",
				pairs("access_token", token, "game_info", gameInfo, "reg_id", regId, "env", env), listener);
	}

	public void getServerList(ResultListener<String> listener) {
		request("game", "server_list", "GET", pairs(), listener);
	}

	public void fetchUserInfo(String token, ResultListener<String> listener) {
		request("user", "info", "GET", pairs("access_token", token), listener);
	}

	public void getLevelInfo(String userId, ResultListener<String> listener) {
		request("user", "level", "GET", pairs("mobo_id", userId), listener);
	}

	public void loadUserInfo(String deviceId, ResultListener<String> listener) {
		request("user", "load_info", "GET", pairs("device_id", deviceId), listener);
	}

	/**
	 * phone is a phone number, or "@" + mobo id for an account picked from a list.
	 */
	public void loginByPhone(String phone, ResultListener<String> listener) {
		request("login", "phone", "POST", pairs("phone", phone, "prefix", prefix), listener);
	}

	public void registerGuest(ResultListener<String> listener) {
		request("login", "guest", "POST", pairs(), listener);
	}

	public void getAccountTrial(ResultListener<String> listener) {
		request("login", "trial_accounts", "GET", pairs(), listener);
	}

	public void authorizeFacebook(String facebookToken, ResultListener<String> listener) {
		request("login", "facebook", "POST", pairs("facebook_token", facebookToken), listener);
	}

	public void authorizeGoogle(String googleToken, ResultListener<String> listener) {
		request("login", "google", "POST", pairs("google_token", googleToken), listener);
	}

	public void register(String token, String phone, ResultListener<String> listener) {
		request("account", "register", "POST",
				pairs("access_token", token, "phone", phone, "prefix", prefix), listener);
	}

	public void registerFacebook(String email, String phone, ResultListener<String> listener) {
		request("account", "register_facebook", "POST",
				pairs("email", email, "phone", phone, "prefix", prefix), listener);
	}

	public void checkPhone(String phone, String token, ResultListener<String> listener) {
		request("account", "check_phone", "POST",
				pairs("phone", phone, "access_token", token, "prefix", prefix), listener);
	}

	public void sendActivationPin(String phone, String deviceId, ResultListener<String> listener) {
		request("active", "send_pin", "POST",
				pairs("phone", phone, "device_id", deviceId, "prefix", prefix), listener);
	}

	public void checkMoboActive(String phone, String deviceId, ResultListener<String> listener) {
		// Unlike sendActivationPin, this call sends no prefix with the phone.
		request("active", "check", "POST", pairs("phone", phone, "device_id", deviceId), listener);
	}

	public void activeAccount(String userId, String pin, String password, String deviceId,
			ResultListener<String> listener) {
		request("active", "active", "POST",
				pairs("mobo_id", userId, "pin", pin, "password", password, "device_id", deviceId), listener);
	}

	public void trackChannel(String channel, String ref, String userId, ResultListener<String> listener) {
		request("tracking", "channel", "POST", pairs("channel", channel, "ref", ref, "mobo_id", userId), listener);
	}

	public void sendAppsFlyerId(String uid, String userId, ResultListener<String> listener) {
		request("tracking", "appsflyer", "POST", pairs("appsflyer_uid", uid, "mobo_id", userId), listener);
	}

	public void checkDeviceInfo(String userId, String fD, ResultListener<String> listener) {
		request("device", "check", "POST", pairs("mobo_id", userId, "fd", fD), listener);
	}

	/**
	 * Turns alternating key and value arguments into an insertion-ordered map, skipping pairs
	 * whose value is null and ignoring an odd last key; for example, pairs("a", "1", "b", null,
	 * "c") gives {a=1}. The order matters because the URL and the signing seed are both built by
	 * walking this map.
	 */
	private static Map<String, String> pairs(String... keyValues) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (keyValues[i + 1] != null) {
				map.put(keyValues[i], keyValues[i + 1]);
			}
		}
		return map;
	}

	/**
	 * Sends the signed request and returns the otp it carries.
	 */
	private String request(String control, String func, String method, Map<String, String> callValues,
			final ResultListener<String> listener) {
		// control and func open the map, so they lead both the URL and the seed; a common param of
		// the same name replaces the value but keeps that first place.
		Map<String, String> values = pairs("control", control, "func", func);
		if (params != null) {
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value != null) {
					values.put(key, String.valueOf(value));
				}
			}
		}
		// The call's own values replace bundle values of the same name.
		values.putAll(callValues);

		StringBuilder url = new StringBuilder(String.valueOf(urlGraphMobo)).append('?');
		StringBuilder seed = new StringBuilder();
		// One loop builds the URL and the seed from the same encoded values in map order, so the
		// token follows the query exactly; keys are neither encoded nor part of the seed. For
		// example, control=user, func=info, access_token=a b gives
		// "...?control=user&func=info&access_token=a+b&" and the seed "userinfoa+b".
		for (Map.Entry<String, String> entry : values.entrySet()) {
			String encoded = encode(entry.getValue());
			url.append(entry.getKey()).append('=').append(encoded).append('&');
			seed.append(encoded);
		}

		// Looks the secret up by resource name through ResourceHelper, on the SDK's current
		// activity.
		String secretKey = MoboSDK.getInstance().getActivity().getResources()
				.getString(ResourceHelper.getStringId("secretkey_id"));
		// The otp time is local Unix seconds plus timeOffset; for example, 1000 local with an
		// offset of 30 gives 1030. Before any sync, the offset is -2000.
		String otp = TOTPUtils.getCode(secretKey, System.currentTimeMillis() / 1000 + timeOffset);
		// The seed plus the otp is URL-decoded before hashing, so in the example above the token
		// is computed over "userinfoa b" followed by the otp.
		String token = TOTPUtils.getToken(secretKey, decode(seed.toString() + otp));
		// otp and token close the query and are not URL-encoded themselves.
		url.append("otp=").append(otp).append("&token=").append(token);

		Logger2.getInstance().debug("ApiClient", "Request " + control + "/" + func);
		HTTPUtils.sendHttpRequest(url.toString(), method, new ResultListener<String>() {
			@Override
			public void onSuccess(final String result) {
				deliver(listener, result, null);
			}

			@Override
			public void onFail(final String error) {
				Logger2.getInstance().error("ApiClient", func + " fail: " + error);
				deliver(listener, null, error);
			}
		});
		// Returned so a caller can pair the reply with the otp that signed the request, as
		// sendInformation does.
		return otp;
	}

	private void deliver(final ResultListener<String> listener, final String result, final String error) {
		// Without a listener the outcome is dropped, though the wrapper still logs a failure.
		if (listener == null) {
			return;
		}
		// Posting runs the listener on the main thread after the current main-thread task; error
		// == null chooses onSuccess.
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					listener.onSuccess(result);
				} else {
					listener.onFail(error);
				}
			}
		});
	}

	/**
	 * Spaces become '+' and reserved characters become %XX escapes; UTF-8 is a charset every Java
	 * platform must support, so the fallback does not run in practice.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	private static String decode(String value) {
		try {
			return URLDecoder.decode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
