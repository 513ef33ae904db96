/*
 * The payment list returned with code 100000: a title, an icon, and the actions read from the JSON
 * key data; PaymentSdk stores it in PaymentListStore.
 */
package vn.lanbevan.sdk.payment.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PaymentGroup {

    @SerializedName("title")
    private String title;

    @SerializedName("icon")
    private String icon;

    @SerializedName("data")
    private List<PaymentAction> items;

    public List<PaymentAction> getItems() {
        return items;
    }

    public String getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }
}
