/*
 * Collects device identifiers: an asynchronous advertising-id lookup delivered through a listener,
 * the IMEI, the Wi-Fi MAC address, and a SHA-1 hash over several identifiers combined. Several
 * lookups substitute "0" for a missing value.
 */
package vn.lanbevan.mobo.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import vn.lanbevan.mobo.common.Logger2;

public class DeviceInfo {





	/**
	 * Runs the blocking Play services advertising-id query off the main thread, then hands the
	 * result to the listener in onPostExecute on the main thread.
	 */
	private  static class AdvertisingIdTask extends
	AsyncTask<Context, Void, String> {
		AdvertisingIdListener listener = null;

		public AdvertisingIdTask(AdvertisingIdListener listener) {
			this.listener = listener;
		}

		protected String loadAdvertisingId(Context... contexts) {

			String result = null;

			try {

				AdvertisingIdClient.Info mInfo = AdvertisingIdClient
						.getAdvertisingIdInfo(contexts[0]);
				result = mInfo.getId();

				// return null if this exception will be thrown
			} catch (Exception e) {

				// Any failure leaves result null, which onPostExecute turns into "0" for the
				// listener.
				Logger2.getInstance().error("DeviceInfo", "getAdId Error: " + e.getMessage());
			}

			return result;
		}

		@Override
		protected String doInBackground(Context... ctx) {

			return loadAdvertisingId(ctx);
		}

		@Override
		protected void onPostExecute(String result) {
			Logger2.getInstance().debug("deviceinfo", "adv == "+ result);
			if (listener != null) {
				listener.onAdvertisingIdReady(result == null ? "0" : result);
			}
			super.onPostExecute(result);
		}
	}

	public interface AdvertisingIdListener {
		void onAdvertisingIdReady(String advertisingId);
	}
	public static void fetchAdvertisingId(Context ctx,
			AdvertisingIdListener listener) {
		AdvertisingIdTask task = new AdvertisingIdTask(listener);
		// execute only queues the task, so the listener fires later and never before this method
		// returns.
		task.execute(ctx);
	}
	public static String getImei(Context context) {

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		String imei = telephonyManager.getDeviceId();

		// TextUtils.isEmpty covers both null and "", so callers never receive an empty IMEI.
		if (TextUtils.isEmpty(imei))

			imei = "0";

		return imei;

	}
	public static String getMacAddress2(Context context) {
		String macAddress = null;

		try {

			WifiManager wfm = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo info = wfm.getConnectionInfo();
			macAddress = info.getMacAddress();

		} catch (Exception e) {

			Logger2.getInstance().error("DeviceInfo", "getMacAddress Error: " + e.getMessage());
			// "0" is set only on an exception; a null from getMacAddress is returned as is, and
			// getDeviceHash then replaces it.
			macAddress = "0";

		}

		return macAddress;

	}
	public static String getDeviceHash(Context context) {

		// SHA1 of IMEI, Android id, MAC, SIM serial and serial number, joined by "-"

		String sim = ((TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE))
				.getSimSerialNumber();

		if (TextUtils.isEmpty(sim))
			sim = "0";

		String imei = getImei(context);
		String serial = Build.SERIAL;
		String mac = getMacAddress2(context);

		if (TextUtils.isEmpty(mac))
			mac = "0";

		String androidId = "0";// android id

		try {

			androidId = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);

		} catch (Exception e) {

			Logger2.getInstance().error("DeviceInfo", "getDeviceID2 Error: " + e.getMessage());
		}

		// For example, IMEI "0", Android id "ab12", MAC "0", SIM "0" and serial "XY" give
		// "0-ab12-0-0-XY", and its SHA-1 is returned.
		String hash = imei + "-" + androidId + "-" + mac + "-" + sim + "-"
				+ serial;
		return HashUtils.toSHA1(hash);

	}
}
