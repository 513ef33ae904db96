/*
 * Builds signed payment page links and opens them in an in-app web dialog, a full-screen web
 * dialog or the system browser, and checks for a network connection. buildWapLink appends the
 * request parameters held by the SdkManager singleton as a query string. It then adds a time-based
 * code from TOTPUtils and a token computed over the same values joined without names, followed by
 * that code. buildQueryParams must run before buildSignatureBase because it stores requestTime in
 * a static field that the signature base reads, so both use one request time. Resources and the
 * connectivity service come from the PaymentSdk singleton's activity.
 */
package vn.lanbevan.sdk.payment.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.manager.SdkManager;
import vn.lanbevan.sdk.payment.common.PaymentNotify;
import vn.lanbevan.sdk.payment.core.PaymentSdk;
import vn.lanbevan.sdk.payment.view.PaymentWebViewDialog;
import vn.lanbevan.sdk.payment.view.PaymentWebViewFullScreenDialog;
import vn.zenvenix.lib.TOTPUtils;

public class CommonUtils
{

  private static final String LOG_TAG = "CommonUtils";
  // read once per link by buildQueryParams, so the signature base signs the time that is sent
  private static String requestTime;

  /**
   * show only commits the fragment transaction, which runs later, so the notify set right after it
   * is in place before the dialog's onCreateView passes it to the web client.
   */
  public static void showWebViewDialog(Activity activity, String title, String link, PaymentNotify notify)
  {
    PaymentWebViewDialog dialog = PaymentWebViewDialog.newInstance(link, title);
    dialog.show(activity.getFragmentManager(), "PaymentWebViewDialog");
    dialog.setNotify(notify);
  }

  /**
   * Returns api_link followed by the query string, an otp and a token. If anything throws, the
   * error is logged and the link as built so far is returned; for example, if the resource lookup
   * fails, the link carries the parameters but has no otp or token.
   */
  public static String buildWapLink(String api_link)
  {
    // on failure the link built so far is returned
    String ret = api_link;
    try {
      String params = buildQueryParams();
      ret = api_link + params;
      Resources res = PaymentSdk.getInstance().getActivity().getResources();
      String secret_key_id = res.getString(R.string.secretkey_id);
      // Current Unix seconds, shifted by the time offset from the request parameters before the
      // code is computed.
      long time = System.currentTimeMillis() / 1000;
      time += SdkManager.getInstance().getRequestParams().getTimeOffset();
      String totp = TOTPUtils.getCode(secret_key_id, time);
      ret += "&otp=" + totp;
      // buildQueryParams has already set requestTime above, so the signed values are the ones that
      // were sent.
      String sign = buildSignatureBase() + totp;
      // The base is decoded before signing, so any percent escapes in the values are signed in
      // decoded form while the query string sends them unchanged.
      sign = UrlParamUtils.decodeParam(sign);
      sign = TOTPUtils.getToken(secret_key_id, sign);
      ret += "&token=" + sign;
    } catch (Exception ex) {
      PaymentLog.logError(ex, "URLEncode Error");
      return ret;
    }

    // Only the unsigned API link is logged, not the returned link with its otp and token.
    Log.i(LOG_TAG, "WAP link >>> " + api_link);
    return ret;
  }

  /**
   * Same flow as showWebViewDialog, but with the full-screen dialog class and its own fragment
   * tag.
   */
  public static void showFullScreenWebViewDialog(Activity activity, String title, String link, PaymentNotify notify)
  {
    PaymentWebViewFullScreenDialog dialog =
        PaymentWebViewFullScreenDialog.newInstance(link, title);
    dialog.show(activity.getFragmentManager(),
        "PaymentWebViewFullScreenDialog");
    dialog.setNotify(notify);
  }

  /**
   * Starts with '?', so the link it is appended to is expected to have no query of its own. Values
   * are appended as the request parameters return them, with no encoding here. Storing requestTime
   * is a side effect that buildSignatureBase depends on.
   */
  private static String buildQueryParams()
  {
    String params = "?access_token=" + SdkManager.getInstance().getRequestParams().getAccessToken();
    params += "&channel=" + SdkManager.getInstance().getRequestParams().getChannel();
    params += "&version=" + SdkManager.getInstance().getRequestParams().getVersion();
    params += "&sdk_version=" + SdkManager.getInstance().getRequestParams().getSdkVersion();
    params += "&device_id=" + SdkManager.getInstance().getRequestParams().getDeviceId();
    params += "&app=" + SdkManager.getInstance().getRequestParams().getApp();
    params += "&telco=" + SdkManager.getInstance().getRequestParams().getTelco();
    params += "&user_agent=" + SdkManager.getInstance().getRequestParams().getUserAgent();
    params += "&platform=" + SdkManager.getInstance().getRequestParams().getPlatform();
    params += "&ip_user=" + SdkManager.getInstance().getRequestParams().getEncodedIpUser();
    params += "&package_name=" + SdkManager.getInstance().getRequestParams().getPackageName();
    params += "&tracking_info=" + SdkManager.getInstance().getRequestParams().getTrackingInfo();
    params += "&channel_cfg=" + SdkManager.getInstance().getRequestParams().getChannelCfg();
    requestTime = SdkManager.getInstance().getRequestParams().getRequestTime();
    params += "&request_time=" + requestTime;
    params += "&lang=" + SdkManager.getInstance().getRequestParams().getLang();
    params += "&info=" + SdkManager.getInstance().getInfo();

    PaymentLog.debug("params = " + params);
    return params;
  }

  /**
   * Joins the same values, in the same order as buildQueryParams, with no names or separators. Any
   * change to that set or order must be mirrored here, or the token is computed over different
   * values than those sent.
   */
  private static String buildSignatureBase()
  {
    String sign = "";
    sign += SdkManager.getInstance().getRequestParams().getAccessToken();
    sign += SdkManager.getInstance().getRequestParams().getChannel();
    sign += SdkManager.getInstance().getRequestParams().getVersion();
    sign += SdkManager.getInstance().getRequestParams().getSdkVersion();
    sign += SdkManager.getInstance().getRequestParams().getDeviceId();
    sign += SdkManager.getInstance().getRequestParams().getApp();
    sign += SdkManager.getInstance().getRequestParams().getTelco();
    sign += SdkManager.getInstance().getRequestParams().getUserAgent();
    sign += SdkManager.getInstance().getRequestParams().getPlatform();
    sign += SdkManager.getInstance().getRequestParams().getEncodedIpUser();
    sign += SdkManager.getInstance().getRequestParams().getPackageName();
    sign += SdkManager.getInstance().getRequestParams().getTrackingInfo();
    sign += SdkManager.getInstance().getRequestParams().getChannelCfg();
    sign += requestTime;
    sign += SdkManager.getInstance().getRequestParams().getLang();
    sign += SdkManager.getInstance().getInfo();

    return sign;
  }
  
  /**
   * Returns true when Wi-Fi is both available and connected, else when mobile data is. Any
   * exception is logged and gives false.
   */
  public static boolean isNetworkAvailable()
  {
    try {
      ConnectivityManager cm = (ConnectivityManager) PaymentSdk.getInstance()
          .getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

      if (wifiInfo. isAvailable() && wifiInfo.isConnected()) {
        return true;
      } else if (mobileInfo.isAvailable() && mobileInfo.isConnected()) {
        return true;
      }
    } catch (Exception ex) {
      PaymentLog.logError(ex, "Receive connection Error");
    }
    return false;
  }

  /**
   * Hands the URL to whichever activity handles ACTION_VIEW; if none does, startActivity throws
   * ActivityNotFoundException to the caller.
   */
  public static void openBrowser(Context context, String url)
  {
    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }
}
