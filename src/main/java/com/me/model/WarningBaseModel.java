/*
 * Reads two warning texts from the parsed JSON at construction and exposes them read-only; no icon
 * is passed, so drawableId stays 0.
 */
package com.me.model;

import org.json.JSONException;

/** Cảnh báo hiển thị trước và sau danh sách thanh toán */
public class WarningBaseModel extends BaseModel {

    private String warning_message_before;
    private String warning_message_after;

    public WarningBaseModel(String json) throws JSONException {
        super(json);
        // optString returns an empty string for a missing key, so the getters don't return null
        // for absent warnings.
        warning_message_before = jObj.optString("warning_message_before");
        warning_message_after = jObj.optString("warning_message_after");
    }

    public String getWarning_message_before() {
        return warning_message_before;
    }

    public String getWarning_message_after() {
        return warning_message_after;
    }
}
