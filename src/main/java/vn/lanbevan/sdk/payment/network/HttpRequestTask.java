/*
 * Runs one HTTP request on a background thread and hands the body text, any exception and a status
 * code to a ResponseCallback on the main thread. Execute arguments are positional: URL, method,
 * then up to three header name and value pairs. The waiting dialog is optionally shown before the
 * request and always hidden afterwards. Results travel through fields, not through the
 * doInBackground return value, which is always null.
 */
package vn.lanbevan.sdk.payment.network;

import android.app.Activity;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import vn.lanbevan.sdk.payment.view.WaitingDialog;

public class HttpRequestTask extends AsyncTask<String, Void, String> {

	private Activity activity;
	private ResponseCallback callback = null;
	private String result = null;
	private Exception exception = null;
	private boolean showProgress = false;

	public HttpRequestTask(Activity activity, boolean withProgress,
			ResponseCallback listener) {
		this.activity = activity;
		this.showProgress = withProgress;
		this.callback = listener;
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection httpCon = null;
		try {
			// open connection
			URL url = new URL(params[0]);
			httpCon = (HttpURLConnection) url
					.openConnection();
			httpCon.setRequestMethod(params[1]);

			// set header 1
			if (params.length > 2 && !TextUtils.isEmpty(params[2])) {
				httpCon.setRequestProperty(params[2], params[3]);
			}

			// set header 2
			if (params.length > 4 && !TextUtils.isEmpty(params[4])) {
				httpCon.setRequestProperty(params[4], params[5]);
			}

			// set header 3
			if (params.length > 6 && !TextUtils.isEmpty(params[6])) {
				httpCon.setRequestProperty(params[6], params[7]);
			}
			
			// set time out
			httpCon.setConnectTimeout(20000);
			httpCon.setReadTimeout(20000);
			
			// get result
			httpCon.connect();
			BufferedReader br = new BufferedReader(new InputStreamReader(
					httpCon.getInputStream()));
			// The content length only sizes the builder; an unknown length (-1) falls back to
			// default capacity.
			int lenght = httpCon.getContentLength();
			StringBuilder builder = null;
			if (lenght > 0) {
				builder = new StringBuilder(lenght);
			} else {
				builder = new StringBuilder();
			}
			String inputLine = "";
			// readLine strips line breaks, so a multi-line body is joined into one line.
			while ((inputLine = br.readLine()) != null) {
				builder.append(inputLine);
			}
			result = builder.toString();
		} catch (Exception ex) {
			// An HTTP error status also lands here, since getInputStream throws for such
			// responses.
			exception = ex;
		} finally {
			// also closes the stream the reader wraps, on failure too
			if (httpCon != null) {
				httpCon.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// show progress
		if (showProgress) {
			WaitingDialog.show(activity);
		}
	}

	@Override
	protected void onPostExecute(String res) {
		super.onPostExecute(res);
		// hide progress
		WaitingDialog.hide();
		// 1: success, 2: error, 3: empty result
		int errorCode = 1;
		// Code 1 needs a non-empty body and no exception; an empty body or any exception gives 2.
		if (TextUtils.isEmpty(result) || exception != null) {
			errorCode = 2;
		} else if (TextUtils.isEmpty(result) && exception == null) {
			errorCode = 3;
		}
		callback.onTaskCompleted(result, exception, errorCode);
	}

	@Override
	protected void onCancelled(String res) {
		super.onCancelled(res);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
