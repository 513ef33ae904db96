/*
 * SMS payment model whose state all comes from the BaseModel constructor.
 */
package com.me.model;

import org.json.JSONException;

public class PaymentSMSModel extends BaseModel {

    public PaymentSMSModel(String json, int drawableId) throws JSONException {
        super(json, drawableId);
    }
}
