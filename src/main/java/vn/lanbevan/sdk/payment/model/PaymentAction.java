/*
 * One entry of a payment group, parsed from JSON. Its action string decides how the untyped
 * options and data are read: pay_wap gives BrowserInfo and PaymentLink, pay_inapp gives
 * PaymentConfirm and no data, and anything else gives the raw parsed values.
 */
package vn.lanbevan.sdk.payment.model;

import com.google.gson.annotations.SerializedName;

import vn.lanbevan.sdk.payment.common.ApiResponse;

public class PaymentAction {

    @SerializedName("action")
    private String action;

    @SerializedName("icon")
    private String icon;

    @SerializedName("title")
    private String title;

    /**
     * Kept as Object because its shape depends on action; read it through getResolvedOptions.
     */
    @SerializedName("options")
    private Object options;

    @SerializedName("data")
    private Object data;

    @SerializedName("right_title")
    private String rightTitle;

    public String getRightTitle() {
        return rightTitle;
    }

    public Object getResolvedOptions() {

        Object resolved;

        // action must not be null, because a switch on a null String throws NullPointerException.
        switch (action) {
            case "pay_wap":
                resolved = ApiResponse.convert(options, BrowserInfo.class);
                break;
            case "pay_inapp":
                resolved = ApiResponse.convert(options, PaymentConfirm.class);
                break;
            default:
                resolved = options;
                break;
        }

        return resolved;
    }

    public Object getResolvedData() {

        Object resolved;

        switch (action) {
            case "pay_wap":
                resolved = ApiResponse.convert(data, PaymentLink.class);
                break;
            case "pay_inapp":
                resolved = null;
                break;
            default:
                resolved = data;
                break;
        }

        return resolved;
    }

    public String getAction() {
        return action;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

}
