/*
 * Promotion payment model that keeps only the JSON and icon BaseModel stores.
 */
package com.me.model;

import org.json.JSONException;

public class PaymentPromotionModel extends BaseModel {

    public PaymentPromotionModel(String json, int drawableId) throws JSONException {
        super(json, drawableId);
    }
}
