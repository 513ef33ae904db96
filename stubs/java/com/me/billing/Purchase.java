// Stand-in for a Google Play in-app purchase (Purchase of the Play billing sample code).
package com.me.billing;

public class Purchase {
    String mItemType = "inapp";
    String mOrderId;
    String mPackageName;
    String mSku;
    long mPurchaseTime;
    int mPurchaseState = 0;
    String mDeveloperPayload = "";
    String mToken;
    String mOriginalJson;
    String mSignature = "";

    /**
     * Built from the sku and the clock instead of parsed from Play's JSON, and the signature stays
     * empty.
     */
    Purchase(String sku, String packageName) {
        mSku = sku;
        mPackageName = packageName;
        mPurchaseTime = System.currentTimeMillis();
        mOrderId = "GPA.0000-" + mPurchaseTime;
        mToken = "token-" + mPurchaseTime;
        mOriginalJson = "{\"orderId\":\"" + mOrderId + "\",\"packageName\":\"" + packageName + "\",\"productId\":\"" + sku
                + "\",\"purchaseTime\":" + mPurchaseTime + ",\"purchaseState\":0,\"purchaseToken\":\"" + mToken + "\"}";
    }
}
