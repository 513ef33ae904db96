/*
 * The options of a pay_inapp action, converted by PaymentAction.getResolvedOptions: a transaction
 * id, a code and a confirm value, each kept as the parsed string.
 */
package vn.lanbevan.sdk.payment.model;

import com.google.gson.annotations.SerializedName;

public class PaymentConfirm {

    @SerializedName("transaction_id")
    private String transaction_id;

    @SerializedName("code")
    private String code;

    @SerializedName("confirm")
    private String confirm;

    public String getTransactionId() {
        return transaction_id;
    }

    public String getCode() {
        return code;
    }

    public String getConfirm() {
        return confirm;
    }
}
