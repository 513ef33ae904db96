/*
 * Starts the payment flow. It stores the caller's activity and listener, requests the payment list
 * through PaymentApi, then either shows PaymentMainDialog or reports the result through the
 * OnSdkNotify kept in FontManager. openPaymentDialog must run first, because PaymentApi and the
 * dialogs take their activity from here. updateConfig, setDomains and setJson change the
 * RequestParams in SdkManager that every request reads.
 */
package vn.lanbevan.sdk.payment.core;

import android.app.Activity;
import android.app.Dialog;

import vn.lanbevan.sdk.payment.api.PaymentApi;
import vn.lanbevan.sdk.payment.common.ApiResponse;
import vn.lanbevan.sdk.payment.common.PaymentNotify;
import vn.lanbevan.sdk.payment.manager.FontManager;
import vn.lanbevan.sdk.payment.manager.PaymentListStore;
import vn.lanbevan.sdk.payment.manager.SdkManager;
import vn.lanbevan.sdk.payment.model.PaymentGroup;
import vn.lanbevan.sdk.payment.model.RequestParams;
import vn.lanbevan.sdk.payment.network.ResponseCallback;
import vn.lanbevan.sdk.payment.utils.CommonUtils;
import vn.lanbevan.sdk.payment.utils.PaymentLog;
import vn.lanbevan.sdk.payment.utils.UrlParamUtils;
import vn.lanbevan.sdk.payment.view.PaymentMainDialog;
import vn.lanbevan.sdk.payment.view.AlertDialog.AlertDialogBuilder;
import vn.zenvenix.lib.Logger;
import vn.zenvenix.lib.Message;
import vn.zenvenix.lib.OnSdkNotify;

public class PaymentSdk {

    private Activity activity;
    private String paymentUrl;
    private String mopayUrl;
    Logger logger= new Logger("PaymentSDK_V2.5_201609090001");
    private PaymentSdk() {
        // do nothing
    }

    private static class PaymentSdkHolder {
        private static PaymentSdk instance = new PaymentSdk();

    }

    public static PaymentSdk getInstance() {
        return PaymentSdkHolder.instance;
    }

    /**
     * Turns the list request's result codes into UI and notifications, and skips each notification
     * when no OnSdkNotify is set. A parsed response with a payment group opens the dialog and
     * sends nothing else. Any other parsed response ends with CLOSE. Failures and a closed error
     * dialog report NETWORK_ERROR.
     */
    private void fetchPaymentList(final PaymentNotify paymentNotify) {
        PaymentLog.logInfo("PaymentSDK", "getPaymentList");
        PaymentApi.getInstance().fetchPaymentList(new ResponseCallback() {
            @Override
            public void onTaskCompleted(String result, Exception exception, int taskResult) {



                switch (taskResult) {

                    // PaymentApi always asks for dialogs, so code 2 here means a failed request or
                    // bad JSON, not being offline. When the network is up, the listener gets
                    // DOMAIN_FAIL and then NETWORK_ERROR, two calls.
                    case 2:
                        if (FontManager.getInstance().getSdkNotify() != null&&CommonUtils.isNetworkAvailable()) {
                            FontManager.getInstance().getSdkNotify().onSdkNotify("PaymentSDK_V2.5_201609090001",OnSdkNotify.DOMAIN_FAIL,"DOMAIN_FAIL");
                        }
                        if (FontManager.getInstance().getSdkNotify() != null) {
                            FontManager.getInstance().getSdkNotify().onSdkNotify("PaymentSDK_V2.5_201609090001",OnSdkNotify.NETWORK_ERROR,"PAYMENT_NETWORK_ERROR");
                        }
                        break;
                    case 1:
                        ApiResponse response = ApiResponse.GSON.fromJson(result, ApiResponse.class);
                        PaymentLog.debug("PaymentSDK", "result=" + result);
                        // Code 100000 with a group is the only path that returns before the CLOSE
                        // notification.
                        switch (response.getCode()) {
                            case 100000:
                                PaymentGroup paymentGroup
                                        = response.getDataObject(PaymentGroup.class);
                                if (paymentGroup != null) {
                                    showPaymentDialog(paymentGroup, paymentNotify);
                                } else {
                                    PaymentLog.debug("getPaymentList error");
                                    // No group: on to the final 0 notify below, so the caller learns.
                                    break;
                                }
                                return;
                            // Reports ACCOUNT_NOT_ACTIVE, then still goes on to the alert and the
                            // CLOSE notification below.
                            case 106:
                                if (FontManager.getInstance().getSdkNotify() != null) {
                                    FontManager.getInstance().getSdkNotify().onSdkNotify("PaymentSDK_V2.5_201609090001",OnSdkNotify.ACCOUNT_NOT_ACTIVE, "");
                                }

                                break;

                        }
                        // The alert shows the server's message, but only when the response carries
                        // data.
                        if (response.getData() != null) {
                            Dialog dlgAlert = new AlertDialogBuilder(getInstance().getActivity())
                                    .setTitle("L\u1ed7i")
                                    .setContent(response.getMessage())
                                    .setPositiveText("\u0110\u00f3ng")
                                    .create();
                            dlgAlert.show();
                            PaymentLog.debug(response.getData().toString());
                        }
                        if (FontManager.getInstance().getSdkNotify() != null) {
                            FontManager.getInstance().getSdkNotify().onSdkNotify("PaymentSDK_V2.5_201609090001",OnSdkNotify.CLOSE,"");
                        }

                        break;

                    // Code 3 arrives when the user closes ApiRequest's offline dialog.
                    case 3:
                        if (FontManager.getInstance().getSdkNotify() != null) {
                            FontManager.getInstance().getSdkNotify().onSdkNotify("PaymentSDK_V2.5_201609090001",OnSdkNotify.NETWORK_ERROR,"PAYMENT_NETWORK_ERROR");
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Puts the group in PaymentListStore before showing the dialog, then attaches the notify; the
     * dialog is shown through the stored activity's framework FragmentManager.
     */
    private void showPaymentDialog(PaymentGroup paymentGroup, final PaymentNotify paymentNotify) {
        PaymentListStore.getInstance().setPaymentData(paymentGroup);

        PaymentMainDialog dialogFragment = PaymentMainDialog.newInstance();
        dialogFragment.show(activity.getFragmentManager(), "PaymentMainDialog");
        dialogFragment.setNotify(paymentNotify);
    }

    public void openPaymentDialog(Activity activity, String extraParams, OnSdkNotify onSdkNotify
            , final PaymentNotify paymentNotify) {
        PaymentLog.logInfo("PaymentSDK", "openPaymentDialog");

        // Set before fetchPaymentList, because PaymentApi.getInstance copies this activity into
        // ApiRequest and, on its first call, reads the secret key through it.
        this.activity = activity;
        FontManager.getInstance().setSdkNotify(onSdkNotify);
        // Encoded once here; ApiRequest appends it as info to the query and the seed without
        // encoding it again.
        extraParams = UrlParamUtils.encodeParam(extraParams);
        SdkManager.getInstance().setInfo(extraParams);
        fetchPaymentList(paymentNotify);

    }

    /**
     * Null or empty arguments leave the current value unchanged. PaymentApi reads the payment URL
     * on every getInstance, so a change applies to the next request.
     */
    public void updateConfig(String paymentUrl, String mopayUrl
            , String version, OnSdkNotify onSdkNotify) {
        if(!UrlParamUtils.isNullOrEmpty(paymentUrl)){
            SdkManager.getInstance().getRequestParams().setPaymentUrl(paymentUrl);
        }
        if(!UrlParamUtils.isNullOrEmpty(mopayUrl)){
            SdkManager.getInstance().getRequestParams().setMopayUrl(mopayUrl);
        }
        if(!UrlParamUtils.isNullOrEmpty(version)){
            SdkManager.getInstance().getRequestParams().setVersion(version);
        }
        // Unlike the strings, the listener is always replaced, even by null.
        FontManager.getInstance().setSdkNotify(onSdkNotify);
    }

    /**
     * The URLs are kept here too, so setJson applies them again after replacing RequestParams.
     */
    public void setDomains(String paymentUrl, String mopayUrl, String graphUrl, OnSdkNotify onSdkNotify) {
        this.paymentUrl = paymentUrl;
        this.mopayUrl = mopayUrl;
        updateConfig(paymentUrl, mopayUrl, null, onSdkNotify);
    }

    public Activity getActivity() {
        return activity;
    }

    public Logger getLogger(){return this.logger;}

    /**
     * Replaces the whole RequestParams, so earlier updateConfig overrides are lost except the URLs
     * given to setDomains, which are applied again.
     */
    public void setJson(String json){
        // Gson builds RequestParams through its no-argument constructor, so URLs missing from the
        // JSON keep their field defaults and a missing dtime is 0.
        RequestParams requestParams= Message.GSON.fromJson(json,RequestParams.class);
        SdkManager.getInstance().setRequestParams(requestParams);
        // If setDomains was never called, both stored URLs are null and updateConfig leaves the
        // JSON or default URLs in place; passing the current listener back keeps it.
        updateConfig(paymentUrl, mopayUrl, null, FontManager.getInstance().getSdkNotify());
    }


}
