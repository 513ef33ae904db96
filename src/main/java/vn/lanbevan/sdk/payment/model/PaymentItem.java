/*
 * A display row with icon link, title, type and right title. Unlike the other models, it has a
 * setter for every field, so code can fill it as well as JSON. Its icon comes from the camel-case
 * key iconLink, not a snake-case key.
 */
package vn.lanbevan.sdk.payment.model;

import com.google.gson.annotations.SerializedName;

public class PaymentItem {

    @SerializedName("iconLink")
    private String iconLink;

    @SerializedName("title")
    private String title;

    @SerializedName("type")
    private String type;

    @SerializedName("right_title")
    private String rightTitle;

    public void setType(String type) { this.type = type;}

    public void setIconLink(String iconLink) { this.iconLink = iconLink;}

    public void setRightTitle(String rightTitle) {this.rightTitle = rightTitle;}

    public String getRightTitle() {
        return rightTitle;
    }

    public String getIconLink() {

        return iconLink;
    }

    public String getTitle() {
        return title;
    }

    public String getType() {

        return type;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
