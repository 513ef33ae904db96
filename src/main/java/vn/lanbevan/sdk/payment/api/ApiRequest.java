/*
 * Builds signed GET requests to the payment service and reports how each one ends to a
 * ResponseCallback as a result code. A subclass calls sendRequest with a path, a seed prefix and
 * extra parameters. sendRequest adds the session values from SdkManager, then an OTP and a token,
 * both made with the secret key, and runs HttpRequestTask. The static activity hosts the error
 * dialogs and the task. Callers get 1 with the raw JSON on success, 2 on failure, and 3 when the
 * user closes the server-error dialog.
 */
package vn.lanbevan.sdk.payment.api;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import java.util.Iterator;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.common.ApiResponse;
import vn.lanbevan.sdk.payment.manager.SdkManager;
import vn.lanbevan.sdk.payment.network.HttpRequestTask;
import vn.lanbevan.sdk.payment.network.ResponseCallback;
import vn.lanbevan.sdk.payment.network.ResponseException;
import vn.lanbevan.sdk.payment.utils.CommonUtils;
import vn.lanbevan.sdk.payment.utils.PaymentLog;
import vn.lanbevan.sdk.payment.utils.UrlParamUtils;
import vn.lanbevan.sdk.payment.view.AlertDialog.AlertDialogBuilder;
import vn.zenvenix.lib.TOTPUtils;

public abstract class ApiRequest {

    /**
     * Package-private so PaymentApi can replace it on each getInstance; sendRequest puts it in
     * front of the API path.
     */
    String baseUrl;
    /**
     * Used by TOTPUtils for both the OTP and the token; it is set once, in the constructor.
     */
    private String secretKey;
    /**
     * Static, so every ApiRequest subclass shares one activity; it must be set before sendRequest,
     * because the dialogs and HttpRequestTask use it.
     */
    protected static Activity activity;
    /**
     * Holds the last error dialog, so a new dialog replaces it instead of stacking on top of it.
     */
    private Dialog errorDialog;
    // read once per request by buildQueryParams, so the token seed signs the time that is sent
    private String requestTime;

    protected ApiRequest(String secretKey,String url) {
        this.secretKey = secretKey;
        this.baseUrl = url;
    }

    /**
     * Shown when there is no network and the caller asked for dialogs; the callback gets code 3
     * only when the user taps close, not when the dialog appears.
     */
    private void showServerErrorDialog(final ResponseCallback callback) {
        if (errorDialog != null && errorDialog.isShowing()) {
            errorDialog.dismiss();
        }

        errorDialog = new AlertDialogBuilder(activity)
                .setTitle(activity.getResources().getString(R.string.dlg_notice))
                .setContent(activity.getResources().getString(R.string.dlg_server_disconnect))
                .setPositiveText(activity.getResources().getString(R.string.dlg_close))
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onTaskCompleted(null, null, 3);
                    }
                })
                .create();
        errorDialog.show();
    }

    /**
     * Each pair starts with "&", so the result can follow a path that already has "?control=...".
     * buildTokenSeed joins the same values in the same order, without keys.
     */
    private String buildQueryParams(){
        String params="&access_token="+SdkManager.getInstance().getRequestParams().getAccessToken();
        params += "&channel="+SdkManager.getInstance().getRequestParams().getChannel();
        params+= "&version="+SdkManager.getInstance().getRequestParams().getVersion();
        params+= "&sdk_version="+SdkManager.getInstance().getRequestParams().getSdkVersion();
        params+= "&device_id="+SdkManager.getInstance().getRequestParams().getDeviceId();
        params+= "&app="+SdkManager.getInstance().getRequestParams().getApp();
        params+= "&telco="+SdkManager.getInstance().getRequestParams().getTelco();
        params+= "&user_agent="+SdkManager.getInstance().getRequestParams().getUserAgent();
        params+= "&platform="+SdkManager.getInstance().getRequestParams().getPlatform();
        params+= "&ip="+SdkManager.getInstance().getRequestParams().getEncodedIpUser();
        params+= "&package_name="+SdkManager.getInstance().getRequestParams().getPackageName();
        params+= "&tracking_info="+SdkManager.getInstance().getRequestParams().getTrackingInfo();
        // The same seconds value goes into both the query and the seed, e.g. "1000" gives
        // "&request_time=1000" here and "1000" inside the seed.
        requestTime = SdkManager.getInstance().getRequestParams().getRequestTime();
        params+= "&request_time="+requestTime;
        params+= "&lang="+SdkManager.getInstance().getRequestParams().getLang();
        params+= "&channel_cfg="+SdkManager.getInstance().getRequestParams().getChannelCfg();
        params+= "&sd="+SdkManager.getInstance().getRequestParams().getSd();

        // Set by PaymentSdk.openPaymentDialog from extraParams, which is already encoded there, so
        // it is appended as is.
        params+= "&info="+SdkManager.getInstance().getInfo();

        return params;
    }

    /**
     * Reads requestTime from the field instead of asking for a new time. It must therefore run
     * after buildQueryParams for the same request, or it joins the previous request's time, or
     * "null" on the first request.
     */
    private String buildTokenSeed(){
        String seed ="";
        seed+=SdkManager.getInstance().getRequestParams().getAccessToken();
        seed+=SdkManager.getInstance().getRequestParams().getChannel();
        seed+=SdkManager.getInstance().getRequestParams().getVersion();
        seed+=SdkManager.getInstance().getRequestParams().getSdkVersion();
        seed+=SdkManager.getInstance().getRequestParams().getDeviceId();
        seed+=SdkManager.getInstance().getRequestParams().getApp();
        seed+=SdkManager.getInstance().getRequestParams().getTelco();
        seed+=SdkManager.getInstance().getRequestParams().getUserAgent();
        seed+=SdkManager.getInstance().getRequestParams().getPlatform();
        seed+=SdkManager.getInstance().getRequestParams().getEncodedIpUser();
        seed+=SdkManager.getInstance().getRequestParams().getPackageName();
        seed+=SdkManager.getInstance().getRequestParams().getTrackingInfo();
        seed+=requestTime;
        seed+=SdkManager.getInstance().getRequestParams().getLang();
        seed+=SdkManager.getInstance().getRequestParams().getChannelCfg();
        seed+=SdkManager.getInstance().getRequestParams().getSd();
        seed+=SdkManager.getInstance().getInfo();
        return seed;
    }

    /**
     * Shown when a response with code 1 fails to parse; unlike showServerErrorDialog, it dismisses
     * the previous dialog without checking isShowing.
     */
    private void showInvalidDataDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
        }

        errorDialog = new AlertDialogBuilder(activity)
                .setTitle(activity.getResources().getString(R.string.dlg_notice))
                .setContent(activity.getResources().getString(R.string.dlg_invalid_data))
                .setPositiveText(activity.getResources().getString(R.string.dlg_retry))
                .create();
        errorDialog.show();
    }

    protected void sendRequest(
            final String apiUrl
            , final String tokenSeedPrefix
            , Bundle bundle
            , final boolean showDialog
            , final ResponseCallback callback) {
        // Offline requests never reach the network. With showDialog, code 3 arrives later from the
        // dialog; without it, code 2 comes at once with a null result and a null exception.
        if (!CommonUtils.isNetworkAvailable()) {
            if (showDialog) {
                showServerErrorDialog(callback);
            } else {
                callback.onTaskCompleted(null, null, 2);
            }
            return;
        }

        String apiLink = baseUrl + apiUrl;
        // The order matters: buildQueryParams sets requestTime, and buildTokenSeed reads it on the
        // next line.
        apiLink += buildQueryParams();
        String tokenSeed = tokenSeedPrefix + buildTokenSeed();

        // Each extra parameter goes into the URL as key=value, and only its encoded value goes
        // into the seed, both in the same pass, so the seed follows the URL's order.
        if (bundle != null && bundle.keySet() != null && !bundle.keySet().isEmpty()) {
            Iterator<String> it = bundle.keySet().iterator();
            for (; it.hasNext(); ) {
                String itemKey = it.next();
                String value = bundle.getString(itemKey);
                // Null or empty values are sent as "empty" in both places, e.g. transaction_id ""
                // adds "&transaction_id=empty".
                if (TextUtils.isEmpty(value)) {
                    value = "empty";
                }
                apiLink += "&" + itemKey + "=" + UrlParamUtils.encodeParam(value);
                tokenSeed += UrlParamUtils.encodeParam(value);
            }
        }
        //add otp to apiLink

        long otpTime = (System.currentTimeMillis() / 1000 + SdkManager.getInstance().getRequestParams().getTimeOffset());
        // otpTime is the device time in seconds shifted by RequestParams' timeOffset, e.g.
        // 5,000,999 ms gives 5000 s, and with an offset of 12 the OTP is computed for 5012.
        String otp = TOTPUtils.getCode(secretKey, otpTime);

        apiLink += "&otp=" + otp;
        // The OTP is appended to the seed, and the whole string is decoded before hashing, so the
        // token covers decoded text, not the encoded forms placed in the URL.
        String otpSeed = UrlParamUtils.decodeParam(tokenSeed + otp);
        String token = TOTPUtils.getToken(secretKey, otpSeed);

        //add token to apiLink
        apiLink += "&token=" + token;
        // Logs only the base URL and the path, leaving out the query with its token and session
        // values.
        PaymentLog.debug("SdkApi", "API link >>> " + baseUrl + apiUrl);
        // Runs on AsyncTask.THREAD_POOL_EXECUTOR, so requests can overlap instead of queuing on
        // the serial default executor; showDialog is passed on to the task.
        new HttpRequestTask(activity, showDialog, new ResponseCallback() {
            @Override
            public void onTaskCompleted(String result, Exception exception, int resultCode) {
                if (exception != null) {
                    PaymentLog.logError(exception, "API error");
                }
                PaymentLog.debug("API result >>> " + result);

                // Code 1 is checked as ApiResponse JSON, and code 2 passes on the task's
                // exception; any other code matches no case, so the callback is not called.
                switch (resultCode) {
                    case 1:
                        // Parsed only to check the format; on success the raw string is passed on,
                        // so callers parse it again.
                        ApiResponse response = ApiResponse.fromJson(result, ApiResponse.class);
                        if (response == null) {
                            // This dialog appears even when showDialog was false.
                            showInvalidDataDialog();
                            Exception jsonError = new ResponseException("Json format wrong >>> " + result);
                            callback.onTaskCompleted(null, jsonError, 2);
                        } else {
                            callback.onTaskCompleted(result, null, 1);
                        }
                        break;
                    case 2:
                        callback.onTaskCompleted(null, exception, 2);
                        break;

                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, apiLink, "GET");
    }
}
