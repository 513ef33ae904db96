/*
 * Holds the browser value that PaymentAction returns as the options of a pay_wap action.
 */
package vn.lanbevan.sdk.payment.model;

import com.google.gson.annotations.SerializedName;

public class BrowserInfo {

    @SerializedName("browser")
    private String browser;

    public String getBrowser() {
        return browser;
    }
}
