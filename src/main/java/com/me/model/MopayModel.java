/*
 * Payment model with only the JSON and icon that BaseModel keeps.
 */
package com.me.model;

import org.json.JSONException;

public class MopayModel extends BaseModel {

    public MopayModel(String json, int drawableId) throws JSONException {
        super(json, drawableId);
    }
}
