/*
 * Singleton ApiRequest for the payment endpoints. It reads its secret key from a string resource
 * and its base URL from SdkManager. Each call makes a path and a seed prefix from a function name
 * and passes them to sendRequest with dialogs turned on.
 */
package vn.lanbevan.sdk.payment.api;

import android.os.Bundle;

import vn.lanbevan.mobo.sdk.R;
import vn.lanbevan.sdk.payment.core.PaymentSdk;
import vn.lanbevan.sdk.payment.manager.SdkManager;
import vn.lanbevan.sdk.payment.network.ResponseCallback;

public class PaymentApi extends ApiRequest {

    /**
     * Reads the resource through PaymentSdk's activity, so the first getInstance must come after
     * openPaymentDialog has set that activity.
     */
    protected PaymentApi() {
        super(PaymentSdk.getInstance().getActivity().getResources().getString(R.string.payment_secret_key)
                ,SdkManager.getInstance().getRequestParams().getPaymentUrl());
    }

    /**
     * Created on the first access to instance, which happens in getInstance after activity is
     * refreshed.
     */
    private static class PaymentApiHolder {
        private static PaymentApi instance = new PaymentApi();

    }

    /**
     * Refreshes the shared static activity and the payment URL on every access so dialogs, tasks
     * and requests use the latest ones.
     */
    public static PaymentApi getInstance() {
        activity = PaymentSdk.getInstance().getActivity();
        PaymentApiHolder.instance.baseUrl = SdkManager.getInstance().getRequestParams().getPaymentUrl();
        return PaymentApiHolder.instance;
    }

    public void payWithGoogle(String productId, String receiptData, String orderId, ResponseCallback callback) {
        final String funcName = "payment_google";

        Bundle bundle = new Bundle();

        bundle.putString("receipt_data", receiptData);
        bundle.putString("transaction_id", orderId);

        // Gives the path "v25?control=payment&func=payment_google" and the seed prefix
        // "paymentpayment_google".
        sendRequest("v25?control=payment&func=" + funcName, "payment" + funcName, bundle, true, callback);
    }

    public void fetchPaymentList(ResponseCallback callback) {
        final String funcName = "payment_list";

        // The empty Bundle adds no parameters, so the seed is only the prefix plus the session
        // values.
        sendRequest("v25?control=payment&func=" + funcName, "payment" + funcName, new Bundle(), true, callback);
    }
}
