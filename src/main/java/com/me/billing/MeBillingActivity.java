/*
 * Runs one consumable in-app purchase and then has the backend verify it. onCreate reads the item
 * id, transaction id and public key from the launching intent and sets up IabHelper. Once setup
 * succeeds, a first inventory query consumes any still-owned copy of the item before launching the
 * purchase flow, so the item can be bought again. A successful purchase is packed into JSON and
 * sent with the transaction id to PaymentApi, while a second inventory query consumes it and the
 * activity then finishes; a failed purchase or failed second query finishes at once. An HTTP
 * failure during verification opens a dialog that resends the same receipt.
 */
package com.me.billing;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import org.json.JSONException;
import org.json.JSONObject;

import vn.lanbevan.sdk.payment.manager.SdkManager;
import vn.lanbevan.sdk.payment.api.PaymentApi;
import vn.lanbevan.sdk.payment.view.AlertDialog;
import vn.lanbevan.sdk.payment.utils.PaymentLog;
import vn.lanbevan.sdk.payment.utils.UrlParamUtils;
import vn.lanbevan.sdk.payment.network.ResponseCallback;
import vn.lanbevan.sdk.payment.common.ApiResponse;

/** Trung gian xử lí google inapp trước khi request verify receipt lên server */
public class MeBillingActivity extends Activity {
    String TAG = MeBillingActivity.class.getSimpleName();
    /**
     * Created in onCreate and cleared in onDestroy; every listener below goes through it.
     */
    IabHelper mHelper;
    /**
     * SKU that is bought and consumed, read from the intent extra item_id.
     */
    String sItemId = "";
    /**
     * Backend transaction id, sent unchanged with the receipt on every verification attempt.
     */
    String sTransactionId = "";
    String payloaddata = "BnJfahR12rirew243";
    /**
     * Public key the helper is built with; stays empty when the intent has no extras.
     */
    String base64PublicKey = "";

    /**
     * On success, verification and the consume query start side by side: verification does not
     * wait for consumption, and the activity finishes when the consume step completes, whatever
     * the server answers.
     */
    private IabHelper.OnIabPurchaseFinishedListener onPurchaseFinish = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {
                finish();
            } else {
                requestPaymentSuccess(purchase);
                mHelper.queryInventoryAsync(mReceivedInventoryListener);
            }
        }
    };

    private void buyItem(Activity act) {
        // 10001 is the request code; onActivityResult hands results back to the helper, which
        // matches them to this flow.
        mHelper.launchPurchaseFlow(act, sItemId, 10001,
                onPurchaseFinish);
    }

    /**
     * Second query, run after a purchase: it finds the just-bought item and consumes it so it can
     * be bought again; a failed query finishes the activity.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (result.isFailure()) {
                finish();
            } else {
                if (inventory.hasPurchase(sItemId)) {
                    mHelper.consumeAsync(inventory.getPurchase(sItemId),
                            mConsumeFinishedListener);
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Finishes regardless of the consume result.
            finish();
        }
    };

    /**
     * Runs once after setup: a leftover owned copy from an earlier run is consumed first and the
     * purchase is launched afterwards; a failed query leads to no further step.
     */
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListenerOnFirstRun = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (!result.isFailure()) {
                if (inventory.hasPurchase(sItemId)) {
                    mHelper.consumeAsync(inventory.getPurchase(sItemId),
                            mConsumeFinishedListenerOnFirstRun);
                } else {
                    buyItem(MeBillingActivity.this);
                }
            }
        }
    };

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListenerOnFirstRun = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // Launches the purchase whether or not the consume succeeded.
            buyItem(MeBillingActivity.this);
        }
    };

    private void requestPaymentSuccess(Purchase purchase) {
        // Copies each Purchase field into one JSON object whose string form is the receipt sent to
        // the backend, with mOriginalJson and mSignature embedded as strings; if building it
        // throws, no verification is sent.
        final JSONObject googleResponse = new JSONObject();
        try {
            googleResponse.put("mPurchaseState", purchase.mPurchaseState);
            googleResponse.put("mPurchaseTime", purchase.mPurchaseTime);
            googleResponse.put("mDeveloperPayload",
                    purchase.mDeveloperPayload);
            googleResponse.put("mItemType", purchase.mItemType);
            googleResponse.put("mOrderId", purchase.mOrderId);
            googleResponse.put("mOriginalJson", purchase.mOriginalJson);
            googleResponse.put("mPackageName", purchase.mPackageName);
            googleResponse.put("mSignature", purchase.mSignature);
            googleResponse.put("mSku", purchase.mSku);
            googleResponse.put("mToken", purchase.mToken);

            verifyGoogleInapp(googleResponse.toString(), sTransactionId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Timeout hoặc connect fail -> show dialog yêu cầu lock lại */
    private void retryVerify(final String receipt_data, final String transaction_id) {
        // Each OK press resends the same receipt and transaction id; a further HTTP failure opens
        // a new dialog, so retries continue as long as the user confirms.
        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(this);
        builder.setTitle("Thông báo").setContent("Lỗi kết nối, nhấn Ok để xác nhận thanh toán!!!").setPositiveText("Ok")
                .setPositiveListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        verifyGoogleInapp(receipt_data, transaction_id);
                    }
                });
        builder.create().show();
    }

    private void showInfo(String str) {
        PaymentLog.debug("showInfo: " + str);

        AlertDialog.AlertDialogBuilder builder = new AlertDialog.AlertDialogBuilder(this);
        // Only an OK button with no listener, so the dialog just displays the server's message.
        builder.setTitle("Thông báo").setContent(str).setPositiveText("Ok");
        builder.create().show();
    }

    /** request đến BE để xác nhận giao dich google inapp */
    private void verifyGoogleInapp(final String receipt_data, final String transaction_id) {
        PaymentLog.debug("verifyGoogleInapp");
        // The access token comes from SdkManager's current request params; the callback's errCode
        // selects the branch below.
        PaymentApi.getInstance().payWithGoogle(SdkManager.getInstance().getRequestParams().getAccessToken(), receipt_data, transaction_id,
                new ResponseCallback() {

                    @Override
                    public void onTaskCompleted(String response, Exception ex, int errCode) {
                        switch (errCode) {
                            // HTTP ok
                            case 1:
                                // The body is parsed with ApiResponse's Gson instance; the server
                                // message is shown whatever its code, and a null parse result is
                                // only logged.
                                ApiResponse res = ApiResponse.GSON.fromJson(response, ApiResponse.class);
                                if (res != null) {
                                    PaymentLog.debug("verifyGoogleInapp: " + res.getCode());
                                    showInfo(res.getMessage());
                                } else {
                                    PaymentLog.debug("verifyGoogleInapp message error!!!");
                                }
                                break;

                            // HTTP fail
                            case 2:
                                PaymentLog.debug("verifyGoogleInapp HTTP_FAIL -> retry");
                                retryVerify(receipt_data, transaction_id);
                                break;
                            // Any other code is ignored: no dialog and no retry.
                            default:
                                break;
                        }
                    }
                });
    }

    /**
     * Required so the helper receives the purchase flow's result; false means the request code was
     * not the helper's.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content is set, so it comes straight after
        // super.onCreate; a portrait configuration locks portrait and any other value locks
        // landscape.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (UrlParamUtils.getConfigurationOrientation() == Configuration.ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        PaymentLog.debug(TAG, "" + getRequestedOrientation());

        // With no extras all three values are empty strings; with extras, a missing key yields
        // null instead.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            sItemId = "";
            sTransactionId = "";
            base64PublicKey = "";
        } else {
            sItemId = extras.getString("item_id");
            sTransactionId = extras.getString("transaction_id");
            base64PublicKey = extras.getString("google_inapp_public_key");
            Log.d(TAG, "sItemId & sTransactionId: " + sItemId + " " + sTransactionId + " " + base64PublicKey);
        }

        mHelper = new IabHelper(this, base64PublicKey);
        mHelper.enableDebugLogging(true, TAG);

        // Only a successful setup starts the first-run inventory query.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    mHelper.queryInventoryAsync(mReceivedInventoryListenerOnFirstRun);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check lets this run when the helper was never created or was already cleared.
        if (mHelper != null) mHelper.dispose();
        mHelper = null;
    }

}
