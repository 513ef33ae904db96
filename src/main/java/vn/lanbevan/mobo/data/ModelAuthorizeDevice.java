/*
 * Holds a device authorization response parsed by Gson: id, token, name, contact fields and
 * activation flag. Callers get one contact value through getPhone's fallback.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelAuthorizeDevice {

    @SerializedName("mobo_id")
    private String moboId;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("fullname")
    private String fullName;

    // used in place of the phone when no phone is set
    @SerializedName("email")
    private String email = "";

    @SerializedName("phone")
    private String phone = "";

    @SerializedName("is_active")
    private boolean active;

    public String getMoboId() {
        return this.moboId;
    }

    public String getFullName() {
        return this.fullName;
    }

    public String getPhone() {
        return this.phone.length() > 0 ? this.phone : this.email;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public boolean isActive() {
        return this.active;
    }

    @Override
    public String toString() {
        // Prints the raw phone field, not the email fallback that getPhone returns.
        return "ModelAuthorizeDevice [moboId=" + moboId + ", acccessToken=" + this.accessToken + ", fullName=" + this.fullName + ", phone=" + this.phone + ", isActive=" + this.active + "]";
    }
}
