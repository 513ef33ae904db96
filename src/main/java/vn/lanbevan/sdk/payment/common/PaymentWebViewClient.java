/*
 * Intercepts URLs in a payment web view. A URL containing "sms:" opens the SMS composer prefilled
 * from the URL; a URL whose text after "://" carries an action key is dispatched to an in-app
 * action; anything else loads normally. Page start and finish show and hide the shared waiting
 * dialog through an internal listener. Actions use both the activity passed in and the one held by
 * the PaymentSdk singleton, so the singleton's activity must already be set when an action URL
 * arrives.
 */
package vn.lanbevan.sdk.payment.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.URLDecoder;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.core.PaymentSdk;
import vn.lanbevan.sdk.payment.utils.CommonUtils;
import vn.lanbevan.sdk.payment.utils.PaymentLog;
import vn.lanbevan.sdk.payment.utils.UrlParamUtils;
import vn.lanbevan.sdk.payment.view.WaitingDialog;
import vn.zenvenix.lib.ResultListener;

public class PaymentWebViewClient extends WebViewClient {
	private Activity mActivity;
	private PaymentNotify paymentNotify;
	/**
	 * Maps "start" to showing the waiting dialog and "finish" to hiding it; here it is only driven
	 * by the page start and finish callbacks.
	 */
	private ResultListener<String> resultListener = new ResultListener<String>() {

		@Override
		public void onSuccess(String callback) {
			if ("start".equals(callback)) {
				WaitingDialog.show(mActivity);
			} else if ("finish".equals(callback)) {
				WaitingDialog.hide();
			}
		}

		@Override
		public void onFail(String callback) {
			WaitingDialog.hide();
		}
	};

	public PaymentWebViewClient(Activity context, PaymentNotify notify) {
		mActivity = context;
		paymentNotify = notify;
	}

	@SuppressLint("NewApi")
	private void sendSms(String url) {
		try {
			String phoneNumber = "";
			String smsBody = "";
			String tempSMS = "";

			// Example: "sms:12345&body=Hi%20there" gives tempSMS "12345&body=Hi%20there", phone
			// "12345", and a body taken after the first "=" and decoded to "Hi there"; the key
			// name is ignored and segments past the second are dropped.
			if (url.contains("sms:")) {
				tempSMS = url.split("sms:")[1];
			}

			if (!TextUtils.isEmpty(tempSMS)) {
				String[] strArr = tempSMS.split("&");
				phoneNumber = strArr[0];
				if (strArr.length > 1) {
					String str = strArr[1];
					int index = str.indexOf("=");
					smsBody = URLDecoder.decode(str.substring(index + 1), "UTF-8");
				}
			}

			// From KitKat on, a SENDTO intent on an smsto: URI is pinned to the default SMS app
			// when one exists; older versions use the mms-sms type with an address extra.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String defaultSmsPackageName = Telephony.Sms
						.getDefaultSmsPackage(mActivity);
				Uri uri = Uri.parse("smsto:" + phoneNumber);
				Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
				intent.putExtra("sms_body", smsBody);
				if (defaultSmsPackageName != null) {
					intent.setPackage(defaultSmsPackageName);
				}
				mActivity.startActivity(intent);

			} else {
				Intent smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
				smsIntent.setType("vnd.android-dir/mms-sms");
				smsIntent.putExtra("address", phoneNumber);
				smsIntent.putExtra("sms_body", smsBody);
				mActivity.startActivity(smsIntent);
			}

		} catch (Exception e) {
			
			// Any failure, including no activity able to handle the intent, is only logged and the
			// URL stays consumed.
			PaymentLog.debug("sendSMS error");
		}
	}

	private Bundle parseUrlParams(String url) {
		try {
			Bundle params = new Bundle();
			String subUrl = "";
			if (url.contains("://")) {
				subUrl = url.split("://")[1];
			}
			if (!TextUtils.isEmpty(subUrl)) {
				String[] array = subUrl.split("&");
				for (String parameter : array) {
					int index = parameter.indexOf("=");
					params.putString(parameter.substring(0, index), URLDecoder.decode(
							parameter.substring(index + 1), "UTF-8"));
				}
				return params;
			}
		} catch (Exception e) {
			PaymentLog.debug("getMessageFromUrl error");
		}
		return null;
	}

	private void handleAction(Bundle data) {
		// Any non-empty action value not matched below falls to the default web view dialog; in
		// that branch and the full-screen one an empty url does nothing.
		String action = data.getString("action");
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("web_action_openbrowser")) {
				// Mở url với browser
				String url = data.getString("url");
				Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				PaymentSdk.getInstance().getActivity().startActivity(intent);
			} else if (action.equals("set_clipboard")) {
				// set content vào clipboard
				String content = data.getString("text");
				ClipboardManager clipboard = (ClipboardManager) PaymentSdk
						.getInstance().getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText("Paymentv2.5", content);
				clipboard.setPrimaryClip(clip);
			} else if (action.equals("open_browser_outsite")) {
				String url = data.getString("url");
				if (!TextUtils.isEmpty(url)) {
					String title = PaymentSdk.getInstance().getActivity()
							.getString(R.string.webview_title);
					CommonUtils.showFullScreenWebViewDialog(mActivity, title,
							url, paymentNotify);
				}
			} else {
				// Default mở url với webview
				String url = data.getString("url");
				if (!TextUtils.isEmpty(url)) {
					String title = PaymentSdk.getInstance().getActivity()
							.getString(R.string.webview_title);
					CommonUtils.showWebViewDialog(mActivity, title, url,
							paymentNotify);
				}
			}
		}
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		PaymentLog.debug("webview loading url >>> " + url);
		// The SMS check runs first and matches "sms:" anywhere in the URL, so it wins over action
		// parsing.
		if (url.contains("sms:")) {
			sendSms(url);
			return true;
		} else {
			// Xử lý url param
			Bundle params = parseUrlParams(url);
			if (params != null
					&& !UrlParamUtils.isNullOrEmpty(params.getString("action"))) {
				handleAction(params);
				return true;
			}
		}
		// Returning the superclass result lets the web view load the URL itself.
		return super.shouldOverrideUrlLoading(view, url);
	};

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		resultListener.onSuccess("finish");
		PaymentLog.debug("webview finish url >>> " + url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The dialog shown here is hidden again in onPageFinished, so each started page needs a
		// matching finish to clear it.
		resultListener.onSuccess("start");
		PaymentLog.debug("webview start url >>> " + url);
	}
}
