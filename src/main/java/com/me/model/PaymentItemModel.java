/*
 * Payment item model that holds only BaseModel's parsed JSON and icon id.
 */
package com.me.model;

import org.json.JSONException;

public class PaymentItemModel extends BaseModel {

    public PaymentItemModel(String json, int drawableId) throws JSONException {
        super(json, drawableId);
    }
}
