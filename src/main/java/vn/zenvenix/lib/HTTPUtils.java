/*
 * Runs one HTTP request on a new thread and reports the outcome to a ResultListener on the main
 * looper. A 2xx response becomes onSuccess with the body; anything else, including an exception,
 * becomes onFail with a message. When a listener is given, exactly one of the two is called.
 */
package vn.zenvenix.lib;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a request off the main thread; the listener is called on the main thread.
 */
public class HTTPUtils {
	/**
	 * Milliseconds, applied separately to connecting and to reading.
	 */
	private static final int TIMEOUT = 30000;

	public static void sendHttpRequest(final String url, final String method, final ResultListener<String> listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = null;
				String error = null;
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setRequestMethod(method);
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					int code = connection.getResponseCode();
					if (code >= 200 && code < 300) {
						BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = reader.readLine()) != null) {
							// Lines are rejoined with newlines and the ends trimmed, so a body of
							// "a\r\nb\r\n" arrives as "a\nb".
							sb.append(line).append('\n');
						}
						reader.close();
						body = sb.toString().trim();
					} else {
						// A non-2xx body is not read; the listener gets only the status, for
						// example "HTTP 404".
						error = "HTTP " + code;
					}
				} catch (Exception e) {
					error = e.toString();
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				deliver(listener, body, error);
			}
		}).start();
	}

	private static void deliver(final ResultListener<String> listener, final String body, final String error) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					if (error == null) {
						listener.onSuccess(body);
					} else {
						listener.onFail(error);
					}
				} catch (Exception e) {
					// An exception thrown by the listener is printed here, so it does not
					// propagate out of the posted task on the main thread.
					e.printStackTrace();
				}
			}
		});
	}
}
