/*
 * Sends log lines to Android logcat and to a remote log server, each path switched on by a static
 * flag. The two-argument constructor posts the device id and SDK version to the server. The
 * server's reply sets the two flags, and every instance shares them. The d, e, i, v and w methods
 * then print locally when logging is enabled and call sendLog when upload is enabled. Until a
 * reply arrives, or if it fails, both flags stay false, so nothing is printed or sent.
 */
package vn.zenvenix.lib;

import android.util.Log;

import java.net.URLEncoder;

import vn.zenvenix.model.ModelLog;

public class Logger {

	private static final String TAG = "Logger";
	/**
	 * Static, so a device id given to any instance stays in place for every later instance,
	 * including ones built with the one-argument constructor.
	 */
	private static String deviceId = null;

	/**
	 * Static base URL for both endpoints; setDomainURL replaces it for every instance.
	 */
	private static String URL_LOG = "http://log.sdk.example:6868";

	private static boolean mEnableLog = false;
	private static boolean mUpload = false;
	private String sdkVersion;

	public Logger(String version) {
		this.sdkVersion = version;
	}

	/**
	 * The status request fires only for a non-null, non-empty id, and it reads URL_LOG right away,
	 * so a setDomainURL call made on this instance afterwards cannot change that request.
	 */
	public Logger(String deviceId, String version) {
		this.sdkVersion = version;
		if (deviceId != null && !"".equals(deviceId)) {
			Logger.deviceId = deviceId;

			requestLogStatus();
		}
	}

	private void requestLogStatus() {
		String url = URL_LOG + "/sdk-web-api/api/log/device";
		try {
			String url_params = url + "?device_id=" + URLEncoder.encode(deviceId) + "&sdk_version="
					+ URLEncoder.encode(sdkVersion);
			HTTPUtils.sendHttpRequest(url_params, "POST", new ResultListener<String>() {
				@Override
				public void onFail(String error) {
					mEnableLog = false;
				}

				@Override
				public void onSuccess(String result) {
					Log.d("Logger", "Success result = " + result);
					Message msg = Message.fromJson(result, Message.class);
					if (msg != null) {
						ModelLog log = msg.getDataObject(ModelLog.class);
						// Status 1 enables local logging and upload 1 enables sending; other
						// values leave the flags as they were. A missing log object or status
						// clears both flags, and a null msg changes nothing.
						if (log != null && log.getStatus() != null) {
							if (log.getStatus() == 1) {
								Log.d("Logger", "log status = " + log.getStatus());
								mEnableLog = true;
							}
							if (log.getUpload() == 1) {
								Log.d("Logger", "log status = " + log.getStatus());
								mUpload = true;
							}
						} else {
							mEnableLog = false;
							mUpload = false;
						}
					}
				}
			});

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void sendLog(final String tag, final String content) {
		final String url = URL_LOG + "/sdk-web-api/api/log/data/";
		try {
			final String tag_encoded = URLEncoder.encode(tag, "UTF-8");
			// The sdk_version pair is joined to the content before encoding, so it reaches the
			// server as part of the Msg value, not as its own parameter.
			final String content_encoded = URLEncoder.encode(content + "&sdk_version=" + sdkVersion, "UTF-8");

			String url_params = url + "?android=Tag:" + tag_encoded + "&Msg:" + content_encoded;

			final String logMsg = "Tag:" + tag_encoded + " I " + content_encoded;

			HTTPUtils.sendHttpRequest(url_params, "POST", new ResultListener<String>() {
				@Override
				public void onFail(String error) {
					Log.e(TAG, "Error: " + error);
				}

				@Override
				public void onSuccess(String result) {
					Log.d("ServerLog", logMsg);
				}
			});
		} catch (Exception e) {
			Log.d(TAG, "Send log error: " + e.getMessage());
		}
	}

	/**
	 * Each level method checks the two flags separately, so a line can be printed, uploaded, both
	 * or neither.
	 */
	public void d(String tag, String content) {
		if (mEnableLog) {
			Log.d(tag, content);
		}
		if (mUpload) {
			sendLog(tag, content);
		}
	}

	public void e(String tag, String content) {
		if (mEnableLog) {
			Log.e(tag, content);
		}
		if (mUpload) {
			sendLog(tag, content);
		}
	}

	public void i(String tag, String content) {
		if (mEnableLog) {
			Log.i(tag, content);
		}
		if (mUpload) {
			sendLog(tag, content);
		}
	}

	/**
	 * Only requests built after this call use the new URL.
	 */
	public void setDomainURL(String url) {
		URL_LOG = url;
	}

	public void v(String tag, String content) {
		if (mEnableLog) {
			Log.v(tag, content);
		}
		if (mUpload) {
			sendLog(tag, content);
		}
	}

	public void w(String tag, String content) {
		if (mEnableLog) {
			Log.w(tag, content);
		}
		if (mUpload) {
			sendLog(tag, content);
		}
	}
}
