package vn.lanbevan.mobo.common;

import android.util.Log;

import vn.lanbevan.mobo.showlogwindown.ShowLogController;
import vn.zenvenix.lib.Logger;

/**
 * SDK log: each line goes to logcat, to the server logger (vn.zenvenix.lib.Logger, which decides
 * itself whether to print or upload) and to the log window. The log window service's own lines
 * are not sent back to it, or every received message would be broadcast again.
 */
public class Logger2 {
	private static final String LOG_WINDOW_TAG = "ShowLogSerVice";
	private static Logger2 instance;

	public static Logger2 getInstance() {
		if (instance == null)
			instance = new Logger2();
		return instance;
	}

	/**
	 * Until setSdkVersion is called, uploaded lines carry an empty version.
	 */
	private Logger serverLogger = new Logger("");

	/** The SDK version the server logger sends with uploaded lines. */
	public void setSdkVersion(String version) {
		serverLogger = new Logger(version);
	}

	private void toLogWindow(String tag, String msg) {
		if (LOG_WINDOW_TAG.equals(tag))
			return;
		// Each line is prefixed with its tag, e.g. "ApiClient: Request user/info".
		ShowLogController.getInstance().sendLogMessage(tag + ": " + msg);
	}

	public void debug(String tag, String msg) {
		// String.valueOf turns a null message into "null", because logcat does not accept null.
		Log.d(tag, String.valueOf(msg));
		serverLogger.d(tag, msg);
		toLogWindow(tag, msg);
	}

	public void error(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
		serverLogger.e(tag, msg);
		toLogWindow(tag, msg);
	}

	public void info(String tag, String msg) {
		Log.i(tag, String.valueOf(msg));
		serverLogger.i(tag, msg);
		toLogWindow(tag, msg);
	}

	public void log(String tag, String msg) {
		Log.v(tag, String.valueOf(msg));
		serverLogger.v(tag, msg);
		toLogWindow(tag, msg);
	}

	public void warn(String tag, String msg) {
		Log.w(tag, String.valueOf(msg));
		serverLogger.w(tag, msg);
		toLogWindow(tag, msg);
	}

	public void setDomainURL(String url) {
		serverLogger.setDomainURL(url);
	}
}
