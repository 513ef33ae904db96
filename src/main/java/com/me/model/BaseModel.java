/*
 * Parses a JSON string into jObj and keeps it with an icon resource id, a pay type and a list
 * position for subclasses to read.
 */
package com.me.model;

import org.json.JSONException;
import org.json.JSONObject;

/** MODEL CHUNG: giữ JSON gốc, tiêu đề, icon và loại thanh toán */
public class BaseModel {

    protected JSONObject jObj;
    protected String title;
    protected int drawableId;
    protected String payType;
    protected int position;

    public BaseModel(String json) throws JSONException {
        // Invalid JSON throws JSONException, so no model is built from it.
        jObj = new JSONObject(json);
    }

    public BaseModel(String json, int drawableId) throws JSONException {
        this(json);
        this.drawableId = drawableId;
    }

    public void setPayType(String payType, int position) {
        this.payType = payType;
        this.position = position;
    }
}
