/*
 * Wap payment model with no state beyond BaseModel's JSON and icon.
 */
package com.me.model;

import org.json.JSONException;

public class PaymentWapModel extends BaseModel {

    public PaymentWapModel(String json, int drawableId) throws JSONException {
        super(json, drawableId);
    }
}
