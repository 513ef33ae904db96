/*
 * Routes navigation in the event WebView: http and https links load in the same view, and links in
 * the app's own scheme are decoded and acted on. The scheme comes from the "cliect_id" string
 * resource followed by "://". A "save" action that carries access_token stores it in Preference,
 * reports "code=..." to the listener and hides the dialog. Other scheme links go to
 * Utilities.getWebviewMessage. Page start and finish are also reported through the same listener
 * as "start" and "finish".
 */
package vn.lanbevan.sdk.event.webviewclient;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import vn.lanbevan.mobo.util.GuiManager2;
import vn.lanbevan.mobo.util.ResourceHelper;
import vn.lanbevan.mobo.view.LayerBase;
import vn.lanbevan.sdk.event.mtsdk.MTSDK;
import com.me.utils.Utilities;
import vn.zenvenix.lib.Preference;
import vn.zenvenix.lib.ResultListener;

public class MTWebviewClient extends WebViewClient {

	private String TAG = "MTWebviewClient";
	ResultListener<String> listener;

	public MTWebviewClient(ResultListener<String> listener) {
		this.listener = listener;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Log.w("url", url);
		if (url.startsWith("http://") || url.startsWith("https://")) {
			// Returning true after loading keeps the navigation inside this WebView instead of
			// handing it to another app.
			view.loadUrl(url);
			return true;
		} else if (url.toLowerCase().contains(
				MTSDK.getInstance()
						.getActivity().getString(ResourceHelper.getStringId("cliect_id"))
						.toLowerCase() + "://")) {
			// Callback from the event page through the app's own scheme
			Log.w(TAG, url);
			Bundle values = decodeUrl(url);
			String action = values.getString("action");
			if (("save").equalsIgnoreCase(action)) {
				Log.d(TAG, "here");
				String accessToken = values.getString("access_token");
				// Without an access token, control falls through to the generic bundle handling
				// below.
				if (accessToken != null) {
					Log.d(TAG, "accessToken received");
					Preference.getInstance().save(
							"FB_ACCESS_TOKEN_EVENT", accessToken);
					String code = values.getString("code");
					listener.onSuccess("code=" + code);
					// The flag is cleared before the dialog is hidden, so later code sees the
					// layer as closed.
					LayerBase.showLayerFlag = false;
					Log.d(TAG, "shouldOverrideUrlLoading: FB_ACCESS_TOKEN_EVENT");
					GuiManager2.getInstance().hideDialog();
					return true;
				}
			}
			Bundle b = Utilities.getWebviewMessage(url);
			if (b != null) {
				Utilities.doActionFromWebviewBundle(b);
			}

		} else {
			// Any other scheme gets the default WebViewClient decision.
			return super.shouldOverrideUrlLoading(view, url);
		}
		return true;
	}

	public static Bundle decodeUrl(String url) {
		url = url.substring(url.indexOf("://") + 3);
		Bundle params = new Bundle();
		if (url != null) {
			String array[] = url.split("&");
			for (String parameter : array) {
				String v[] = parameter.split("=");
				try {
					if (v.length == 2) {
						params.putString(URLDecoder.decode(v[0], "UTF-8"),
								URLDecoder.decode(v[1], "UTF-8"));
					} else if (v.length == 1) {
						params.putString(URLDecoder.decode(v[0], "UTF-8"), "");
					}
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return params;
	}

	

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Sent through onSuccess, the same channel as the "code=..." result, so the listener must
		// distinguish "start", "finish" and codes by their text.
		listener.onSuccess("finish");
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		listener.onSuccess("start");
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description,
			String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler,
			SslError error) {
		super.onReceivedSslError(view, handler, error);
	}

}
