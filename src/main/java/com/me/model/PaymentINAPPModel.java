/*
 * In-app payment model that adds nothing to BaseModel's parsed JSON and icon.
 */
package com.me.model;

import org.json.JSONException;

public class PaymentINAPPModel extends BaseModel {

    public PaymentINAPPModel(String json, int drawableId) throws JSONException {
        super(json, drawableId);
    }
}
