/*
 * Collects device, network, SIM and locale details from Android system services and packs them
 * into a Bundle of request parameters, copying most values into the shared ModelRequestInfo. The
 * single instance takes its activity from MoboSDK on the first getInstance call, so MoboSDK must
 * already hold an activity. The constructor then stores the telephony and Wi-Fi managers in static
 * fields that the later getters use. buildSdkBundle gathers the device id, carrier, language, IP
 * address and SDK properties, replaces empty strings with "empty", and then lays the values stored
 * through putServerValue over them. The device id is a hyphenated hex string built from hash codes
 * of the Android id, the telephony id, the SIM serial and the Wi-Fi MAC address.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.format.Formatter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import vn.lanbevan.mobo.data.ModelDependency;
import vn.lanbevan.mobo.data.ModelRequestInfo;
import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.sdk.MoboSDK;

public class PhoneInfo {

	private static PhoneInfo instance = null;
	/**
	 * This field is static and shared by every method, and setActivity can replace it, but the
	 * managers stored by the constructor keep the activity that was current at first construction.
	 */
	private static Activity mActivity;
	private String userId;
	private String registrationId;
	/** Values set once the SDK has started (server device_id, location, tracking_info); every new bundle keeps them. */
	private final Bundle serverValues = new Bundle();

	private static TelephonyManager telephonyManager = null;
	private static WifiManager wifiManager = null;

	public static PhoneInfo getInstance() {
		if (instance == null) {
			// The activity is read only when the instance is first created; later calls reuse it
			// unless setActivity changes it.
			mActivity = MoboSDK.getInstance().getActivity();
			instance = new PhoneInfo();
		}
		return instance;
	}

	private PhoneInfo() {
		
		// Active service: telephonyManager to get IMEI
		telephonyManager = (TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE);
		wifiManager = (WifiManager) mActivity.getSystemService(Context.WIFI_SERVICE);
	}

	private String getLocalIpAddress() {
		// This value is returned when no non-loopback address exists or when listing the
		// interfaces throws SocketException.
		String server_ip = "0.0.0.0";
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface inf = interfaces.nextElement();
				Enumeration<InetAddress> enumIpAddr = inf.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// The first non-loopback address in enumeration order wins, whatever its
					// address family, so an IPv6 address can be returned.
					if (!inetAddress.isLoopbackAddress()) {
						return inetAddress.getHostAddress();
					}
				}
			}
		} catch (SocketException ex) {
		}
		return server_ip;
	}

	/**
	 * Joins four parts with hyphens: the grouped hex of the Android id's hash, the telephony id's
	 * hash, a SIM tag and the MAC's hash; with four 9-character groups the result is 39 characters
	 * long.
	 */
	private String buildUniqueId() {
		String mPhoneID = getTelephonyDeviceId();
		String androidID = "NoAndroidId";
		String simSerialNumber = getSimSerial();
		String simTag = "";
		try {
			// Null ids get placeholder text so that hashCode below has a value; the empty
			// telephony id, returned when getDeviceId throws, hashes to 0 and gives "0000-0000".
			mPhoneID = (mPhoneID == null) ? "NoTelephonyId" : mPhoneID;
			androidID = Settings.Secure.getString(this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			androidID = (androidID == null) ? "NoAndroidId" : androidID;
		} catch (Exception e) {
			Logger2.getInstance().log("PhoneInformation", "getUniqueId Error: " + e.getMessage());
		}
		String mMac = getMacAddress();
		String uniqueId = null;
		try {
			simTag = "1111";
			// A SIM serial replaces the fixed "1111" tag with its hashed form; getSimSerial turns
			// null into "0", so it does not return null here.
			if (simSerialNumber != null && simSerialNumber != "") {
				simTag = toGroupedHex(simSerialNumber.hashCode());
			}
			// A null MAC makes mMac.hashCode() throw NullPointerException, which lands in the
			// catch below and yields the fixed fallback id.
			uniqueId = toGroupedHex(androidID.hashCode()) + "-" + toGroupedHex(mPhoneID.hashCode()) + "-" + simTag + "-" + toGroupedHex(mMac.hashCode());
		} catch (Exception e) {
			Logger2.getInstance().log("PhoneInformation", "getUniqueId Error: " + e.getMessage());
			uniqueId = "0000-0000-1111-1111";
		}
		return uniqueId;
	}

	public static Activity getActivity() {
		return mActivity;
	}
	
	/**
	 * Returns 1 when Wi-Fi is connected or connecting, otherwise 2 for mobile, otherwise 0; Wi-Fi
	 * wins when both are up, and getIpAddress2 branches on these codes.
	 */
	private int getNetworkType()
	{
		int type_int = 0;
		ConnectivityManager connec = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		android.net.NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// getNetworkInfo returns null for network types the device does not support
		if (wifi != null && wifi.isConnectedOrConnecting()) {
			type_int = 1;
		} else if (mobile != null && mobile.isConnectedOrConnecting()) {
			type_int = 2;
		}
		return type_int;
	}

	public static void setActivity(Activity activity) {
		mActivity = activity;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserId() {
		return userId;
	}

	public void setRegistrationId(String registrationId) {
		this.registrationId = registrationId;
	}

	public String getRegistrationId() {
		return registrationId;
	}

	/**
	 * Stored values are copied into every later buildSdkBundle result after the computed fields,
	 * so a key such as device_id stored here overrides the computed one.
	 */
	public void putServerValue(String key, String value) {
		serverValues.putString(key, value);
	}

	/**
	 * get IMEI
	 */
	public String getImei() {
		return telephonyManager.getDeviceId();
	}

	/**
	 * get Carrier Name
	 */
	public String getCarrierName() {
		return telephonyManager.getNetworkOperatorName();
	}

	/**
	 * Get SIM card serial number
	 */

	public String getSimSerial() {
		// "0" is the result both when the call throws and when it returns null, so callers never
		// get null.
		String simSerialNumber = "0";
		try {
			simSerialNumber = telephonyManager.getSimSerialNumber();
		} catch (Exception e) {
			Logger2.getInstance().log("PhoneInformation", "getSIMSerialNumber Error: " + e.getMessage());
		}
		simSerialNumber = (simSerialNumber == null) ? "0" : simSerialNumber;
		return simSerialNumber;
	}

	/**
	 * get IP address
	 */
	public String getIpAddress2() {
		String ipAddress = "0.0.0.0";
		int type_connection = getNetworkType();
    	if(type_connection == 1)
    	{
    		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
    		// WifiInfo packs the IPv4 address into an int, which Formatter.formatIpAddress turns
    		// into dotted form.
    		int ip = wifiInfo.getIpAddress();
    		ipAddress = Formatter.formatIpAddress(ip);
    	}
    	else if(type_connection == 2)
    	{
    		// Mobile data has no WifiInfo, so the address comes from scanning the network
    		// interfaces.
    		ipAddress = getLocalIpAddress();
    	}
		return ipAddress;
	}

	/**
	 * get androidId
	 */
	public String getAndroidId() {
		// The result is "0" when ANDROID_ID is null or reading it throws.
		String androidId = "0";
		try {
			androidId = Settings.Secure.getString(this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			androidId = (androidId == null) ? "0" : androidId;
		} catch (Exception e) {
			Logger2.getInstance().log("PhoneInformation", "getAndroidId Error: " + e.getMessage());
		}
		return androidId;
	}

	public String getCountryCode() {
		return getActivity().getResources().getConfiguration().locale.getCountry();
	}

	/**
	 * Get telco id
	 */
	public String getSimOperatorCode() {
		// The code stays empty if the lookup throws; it uses a TelephonyManager fetched from the
		// application context, not the stored one.
		String telco_id = "";
		try {
			Context context = getActivity().getApplicationContext();
			TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telco_id = telemamanger.getSimOperator();
		} catch (Exception e) {
			Logger2.getInstance().log("PhoneInformation", "getTelco_id Error: " + e.getMessage());
		}
		return telco_id;
	}

	/**
	 * get Longitude
	 */
	public String getLongitude() {
		// The result is empty when no enabled provider has a last known location or a call throws,
		// such as a SecurityException when location permission is missing.
		String longitude = "";
		try {
			Context context = getActivity().getApplicationContext();
			LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providerslist = mlocManager.getProviders(true);
			// Providers are tried in the order getProviders returns them, and the first one with a
			// cached fix supplies the value; no new fix is requested.
			for (String provider : providerslist) {
				Location l = mlocManager.getLastKnownLocation(provider);
				if (l == null) {
					continue;
				}
				if (l != null) {
					longitude = Double.toString(l.getLongitude());
					return longitude;
				}

			}

		} catch (Exception e) {
			Logger2.getInstance().log("PhoneInformation", "getLongitude Error: " + e.getMessage());
		}
		return longitude;
	}

	/**
	 * get Latitude
	 */
	public String getLatitude() {
		// Uses the same lookup as getLongitude, reading the latitude of the first cached fix
		// instead.
		String latitude = "";
		try {
			Context context = getActivity().getApplicationContext();
			LocationManager mlocManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			List<String> providerslist = mlocManager.getProviders(true);
			for (String provider : providerslist) {
				Location l = mlocManager.getLastKnownLocation(provider);
				if (l == null) {
					continue;
				}
				if (l != null) {
					latitude = Double.toString(l.getLatitude());
					return latitude;
				}

			}

		} catch (Exception e) {
			Logger2.getInstance().log("PhoneInformation", "getLatitude Error: " + e.getMessage());
		}

		return latitude;
	}

	/**
	 * Each call recomputes every field and writes it to the returned Bundle and, for most keys, to
	 * the ModelRequestInfo singleton, so that singleton holds the values from the latest build.
	 */
	public Bundle buildSdkBundle() {
		Bundle b = new Bundle();

		// getDeviceId is evaluated as the default argument even when a server device_id is stored,
		// so buildUniqueId runs on every call.
		String device_id = serverValues.getString("device_id", this.getDeviceId());
		// Empty values become "empty" so that those keys never carry an empty string; a null value
		// is not replaced.
		device_id = "".equals(device_id) ? "empty" : device_id;

		String channel = SdkProperties.getInstance(mActivity).getChannel();
		channel = "".equals(channel) ? "empty" : channel;

		String version = SdkProperties.getInstance(mActivity).getVersionName();
		version = "".equals(version) ? "empty" : version;

		String language = this.getLang();
		language = "".equals(language) ? "empty" : language;

		String app_name = SdkProperties.getInstance(mActivity).getAppName();
		app_name = "".equals(app_name) ? "empty" : app_name;

		String telco = this.getCarrierName();
		telco = "".equals(telco) ? "empty" : telco;

		String userAgent = this.getUserAgent();
		userAgent = "".equals(userAgent) ? "empty" : userAgent;

		String platform = "android";

		String ipAddress = this.getIpAddress2();
		ipAddress = "".equals(ipAddress) ? "empty" : ipAddress;

		String channelCfg = SdkProperties.getInstance(mActivity).getChannelCfg();
		channelCfg = "".equals(channelCfg) ? "empty" : channelCfg;

		String mPackage = mActivity.getPackageName();
		b.putString("channel", channel);
		ModelRequestInfo.getInstance().setChannel(channel);

		b.putString("version", version);
		ModelRequestInfo.getInstance().setVersion(version);

		b.putString("lang", language);
		ModelRequestInfo.getInstance().setLanguage(language);

		b.putString("device_id", device_id);
		ModelRequestInfo.getInstance().setDeviceId(device_id);

		b.putString("app", app_name);
		ModelRequestInfo.getInstance().setAppName(app_name);

		b.putString("telco", telco);
		ModelRequestInfo.getInstance().setTelco(telco);

		b.putString("user_agent", userAgent);
		ModelRequestInfo.getInstance().setUserAgent(userAgent);

		b.putString("platform", platform);
		ModelRequestInfo.getInstance().setPlatform(platform);

		b.putString("ip_user", ipAddress);
		ModelRequestInfo.getInstance().setIpUser(ipAddress);

		// package_name, sdk_version and the Build fields go only into the Bundle, not into
		// ModelRequestInfo.
		b.putString("package_name", mPackage);

		// ResourceHelper.setContext must have run first; otherwise the looked-up id is 0 and
		// getString throws Resources.NotFoundException.
		b.putString("sdk_version", mActivity.getResources().getString(ResourceHelper.getStringId("mobosdk_ver")) );
		b.putString("brand", Build.BRAND);
		b.putString("model", Build.MODEL);
		b.putString("manufacturer", Build.MANUFACTURER);

		// channel cfg;
		b.putString("channel_cfg", channelCfg);
		ModelRequestInfo.getInstance().setChannelCfg(channelCfg);

		// "sd" falls back to "empty" when no dependency extension is registered.
		if (ModelDependency.getInstance().getDIExt() != null) {
			b.putString("sd", ModelDependency.getInstance().getDIExt().getsD());
			ModelRequestInfo.getInstance().setSd(ModelDependency.getInstance().getDIExt().getsD());
		} else {
			b.putString("sd", "empty");
			ModelRequestInfo.getInstance().setSd("empty");
		}
		// These values are added last so that stored server values replace computed entries with
		// the same name.
		b.putAll(serverValues);

		return b;
	}

	/* Hash to hex functions */

	public String toGroupedHex(int i) {
		String hex = "";
		String temp = Integer.toHexString(i);
		// Integer.toHexString yields one to eight digits for an int, so the padding is 0 to 7
		// characters long.
		char ch[] = new char[8 - temp.length()];
		Arrays.fill(ch, '0');
		temp = new String(ch) + temp;
		int len = temp.length() - 1;
		int count = 0;
		for (; len >= 0; len--) {
			count++;
			hex = temp.substring(len, len + 1) + hex;
			if (count == 4) {
				hex = "-" + hex;
				count = 0;
			}
		}

		// With eight digits the loop also puts a hyphen before the leftmost group, and that hyphen
		// is stripped here.
		return (hex.startsWith("-")) ? hex.substring(1, hex.length()) : hex;
	}

	/**
	 * The id is rebuilt from the current device state on each call rather than stored.
	 */
	public String getDeviceId() {
		String uniqueId = this.buildUniqueId();
		if (null == uniqueId) {
			uniqueId = Settings.Secure.getString(this.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return uniqueId;
	}

	public String getLang() {
		String lang = "";
		// Codes other than 0 (vi) and 1 (en) leave lang empty, which buildSdkBundle sends as
		// "empty".
		int moboLang = GuiManager2.getInstance().getLanguageCode();
		if (moboLang == 0) {
			lang = "vi";
		} else if (moboLang == 1) {
			lang = "en";
		}
		return lang;
	}

	public String getMacAddress() {
		// The address stays empty if reading the connection info throws; a null returned by
		// getMacAddress is passed through to buildUniqueId.
		String macAddress = "";
		try {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			macAddress = wifiInfo.getMacAddress();
		} catch (Exception e) {
			Logger2.getInstance().log("PhoneInformation", "getMacAddress Error: " + e.getMessage());
		}
		return macAddress;
	}

	/**
	 * Returns the telephony device id. It may return null, which is logged, or ""
	 * when the call throws.
	 */
	public String getTelephonyDeviceId() {
		String deviceIdStr;
		try {
			deviceIdStr = telephonyManager.getDeviceId();
		} catch (Exception e) {
			deviceIdStr = "";
			Logger2.getInstance().log("PhoneInformation", "getSubscriberId Error: " + e.getMessage());
		}
		if (deviceIdStr == null) {
			Logger2.getInstance().log("PhoneInformation", "device ID is unavailable");
		}
		return deviceIdStr;
	}

	public String getTelco() {
		String telco = "";
		try {
			Context context = getActivity().getApplicationContext();
			TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			telco = telemamanger.getNetworkOperatorName();
		} catch (Exception e) {
			Logger2.getInstance().log("PhoneInformation", "getTelco Error: " + e.getMessage());
		}
		return telco;
	}

	public String getUserAgent() {
		// The runtime's default HTTP agent comes first, followed by "| Mobo SDK " and the SDK
		// version from the string resources.
		String userAgent = System.getProperty("http.agent");
		userAgent = userAgent + "| Mobo SDK " + mActivity.getResources().getString(ResourceHelper.getStringId("mobosdk_ver")) ;
		return userAgent;
	}
}
