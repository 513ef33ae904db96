/*
 * The URL carried as the data of a pay_wap action.
 */
package vn.lanbevan.sdk.payment.model;

import com.google.gson.annotations.SerializedName;

public class PaymentLink {

    @SerializedName("url")
    private String url;

    public String getUrl() {
        return url;
    }
}
