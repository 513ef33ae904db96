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

/**
 * Base for signed GET calls: each URL carries the common parameters, an OTP, and a token over the
 * same values.
 */
public abstract class ApiRequest {

    String baseUrl;
    private String secretKey;
    protected static Activity activity;
    private Dialog errorDialog;
    // read once per request by buildQueryParams, so the token seed signs the time that is sent
    private String requestTime;

    protected ApiRequest(String secretKey,String url) {
        this.secretKey = secretKey;
        this.baseUrl = url;
    }

    /**
     * Closing this dialog reports code 3 to the caller.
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
     * Order and content must match buildTokenSeed exactly, or the token will not match the sent
     * query.
     */
    private String buildQueryParams(){
        String params="&access_token="+SdkManager.getInstance().getMethod().getAccessToken();
        params += "&channel="+SdkManager.getInstance().getMethod().getChannel();
        params+= "&version="+SdkManager.getInstance().getMethod().getVersion();
        params+= "&sdk_version="+SdkManager.getInstance().getMethod().getSdkVersion();
        params+= "&device_id="+SdkManager.getInstance().getMethod().getDeviceId();
        params+= "&app="+SdkManager.getInstance().getMethod().getApp();
        params+= "&telco="+SdkManager.getInstance().getMethod().getTelco();
        params+= "&user_agent="+SdkManager.getInstance().getMethod().getUserAgent();
        params+= "&platform="+SdkManager.getInstance().getMethod().getPlatform();
        params+= "&ip="+SdkManager.getInstance().getMethod().getEncodedIpUser();
        params+= "&package_name="+SdkManager.getInstance().getMethod().getPackageName();
        params+= "&tracking_info="+SdkManager.getInstance().getMethod().getTrackingInfo();
        requestTime = SdkManager.getInstance().getMethod().getRequestTime();
        params+= "&request_time="+requestTime;
        params+= "&lang="+SdkManager.getInstance().getMethod().getLang();
        params+= "&channel_cfg="+SdkManager.getInstance().getMethod().getChannelCfg();
        params+= "&sd="+SdkManager.getInstance().getMethod().getSd();

        params+= "&info="+SdkManager.getInstance().getInfo();

        return params;
    }

    /**
     * Same values as buildQueryParams without keys or separators, concatenated in the same order.
     */
    private String buildTokenSeed(){
        String seed ="";
        seed+=SdkManager.getInstance().getMethod().getAccessToken();
        seed+=SdkManager.getInstance().getMethod().getChannel();
        seed+=SdkManager.getInstance().getMethod().getVersion();
        seed+=SdkManager.getInstance().getMethod().getSdkVersion();
        seed+=SdkManager.getInstance().getMethod().getDeviceId();
        seed+=SdkManager.getInstance().getMethod().getApp();
        seed+=SdkManager.getInstance().getMethod().getTelco();
        seed+=SdkManager.getInstance().getMethod().getUserAgent();
        seed+=SdkManager.getInstance().getMethod().getPlatform();
        seed+=SdkManager.getInstance().getMethod().getEncodedIpUser();
        seed+=SdkManager.getInstance().getMethod().getPackageName();
        seed+=SdkManager.getInstance().getMethod().getTrackingInfo();
        seed+=requestTime;
        seed+=SdkManager.getInstance().getMethod().getLang();
        seed+=SdkManager.getInstance().getMethod().getChannelCfg();
        seed+=SdkManager.getInstance().getMethod().getSd();
        seed+=SdkManager.getInstance().getInfo();
        return seed;
    }

    /**
     * Dismisses any earlier dialog first so only one error dialog is visible.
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
        // Offline handling: either show the dialog (code 3 later on close) or report 2 right away.
        if (!CommonUtils.isNetworkAvailable()) {
            if (showDialog) {
                showServerErrorDialog(callback);
            } else {
                callback.onTaskCompleted(null, null, 2);
            }
            return;
        }

        String apiLink = baseUrl + apiUrl;
        apiLink += buildQueryParams();
        String tokenSeed = tokenSeedPrefix + buildTokenSeed();

        if (bundle != null && bundle.keySet() != null && !bundle.keySet().isEmpty()) {
            Iterator<String> it = bundle.keySet().iterator();
            for (; it.hasNext(); ) {
                String itemKey = it.next();
                String value = bundle.getString(itemKey);
                // Empty or null values are replaced with "empty" in both URL and seed so they stay
                // in step.
                if (TextUtils.isEmpty(value)) {
                    value = "empty";
                }
                apiLink += "&" + itemKey + "=" + UrlParamUtils.encodeParam(value);
                // Bundle values join the seed in Bundle key order, which must equal the order they
                // were appended to the URL.
                tokenSeed += UrlParamUtils.encodeParam(value);
            }
        }
        //add otp to apiLink

        long otpTime = (System.currentTimeMillis() / 1000 + SdkManager.getInstance().getMethod().getTimeOffset());
        String otp = TOTPUtils.getCode(secretKey, otpTime);

        apiLink += "&otp=" + otp;
        // The seed is decoded before hashing, so the token covers raw values while the URL carries
        // encoded ones.
        String otpSeed = UrlParamUtils.decodeParam(tokenSeed + otp);
        String token = TOTPUtils.getToken(secretKey, otpSeed);

        //add token to apiLink
        apiLink += "&token=" + token;
        // Logs only the base and path, not the signed query.
        PaymentLog.debug("SdkApi", "API link >>> " + baseUrl + apiUrl);
        new HttpRequestTask(activity, showDialog, new ResponseCallback() {
            @Override
            public void onTaskCompleted(String result, Exception exception, int resultCode) {
                if (exception != null) {
                    PaymentLog.logError(exception, "API error");
                }
                PaymentLog.debug("API result >>> " + result);

                switch (resultCode) {
                    case 1:
                        // A body that does not parse is reported as code 2 with a
                        // ResponseException after the invalid data dialog.
                        ApiResponse response = ApiResponse.fromJson(result, ApiResponse.class);
                        if (response == null) {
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
