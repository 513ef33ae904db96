/*
 * Holds the session JSON as a lazily created singleton and exposes its fields through one getter
 * per key. Most string getters pass the value through Utilities.encodeParam. getSecretKey returns
 * the raw value and getDTime returns a long. Each getter catches JSONException for a missing or
 * mistyped key, prints the stack trace and returns "" or 0. setJson must be called before any
 * getter, because until then jObj is null and the resulting NullPointerException is not caught.
 */
package vn.lanbevan.sdk.event.view;

import org.json.JSONException;
import org.json.JSONObject;

import com.me.utils.Utilities;

public class SDKProperties {


	/**
	 * Replaced only when setJson parses successfully; on a parse error the previous object stays
	 * in place.
	 */
	JSONObject jObj;

	static SDKProperties sdkProperties;
	static final String KEY_MOBO_ID = "mobo_id";
	static final String KEY_FACEBOOK_ID = "facebook_id";
	static final String KEY_ACCESS_TOKEN = "access_token";
	static final String KEY_CHANNEL = "channel";
	static final String KEY_PLATFORM = "platform";
	static final String KEY_USER_AGENT = "user_agent";
	static final String KEY_TELCO = "telco";
	static final String KEY_LANG = "lang";
	static final String KEY_IP_USER = "ip_user";
	static final String KEY_VERSION = "version";
	static final String KEY_APP = "app";
	static final String PACKAGE_NAME = "package_name";
	static final String KEY_DEVICE_ID = "device_id";
	static final String KEY_SECRET = "secret_key";
	static final String KEY_DTIME = "dtime";
	static final String KEY_SD = "sd";
	static final String KEY_CHANNEL_CFG = "channel_cfg";

	private SDKProperties() {

	}

	/**
	 * Created on the first call; every later call returns the same instance, so all callers share
	 * one jObj.
	 */
	public static SDKProperties getInstance() {
		if (sdkProperties == null) {
			sdkProperties = new SDKProperties();
		}
		return sdkProperties;
	}

	public String getAccessToken() {
		try {
			// Encoded here because LayerEvent appends the result straight into URLs and also
			// decodes it before signing.
			return Utilities.encodeParam(jObj.getString(KEY_ACCESS_TOKEN));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getApp() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_APP));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getChannel() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_CHANNEL));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getChannelCfg() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_CHANNEL_CFG));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * A missing or non-numeric "dtime" yields 0, which leaves the device clock unchanged in
	 * LayerEvent.getOtp.
	 */
	public long getDTime() {
		try {
			return jObj.getLong(KEY_DTIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public String getDeviceID() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_DEVICE_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getIPUser() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_IP_USER));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getLang() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_LANG));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getMoboID() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_MOBO_ID));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getPlatform() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_PLATFORM));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getSd() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_SD));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Returned without encoding because LayerEvent passes it directly to TOTPUtils as the key.
	 */
	public String getSecretKey() {
		try {
			return jObj.getString(KEY_SECRET);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getTelco() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_TELCO));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getUserAgent() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_USER_AGENT));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	public String getVersion() {
		try {
			return Utilities.encodeParam(jObj.getString(KEY_VERSION));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Parsing failures are only printed, so callers cannot tell whether the new JSON took effect.
	 */
	public void setJson(String json) {
		try {
			jObj = new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
