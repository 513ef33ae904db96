/*
 * Holds server-provided configuration: device id, update link and message, multi flag, password
 * rule and message, location, login option, and nested country and kick-user objects. It lives in
 * a lazily created shared instance. setInstance is an instance method, so a caller needs some
 * instance, such as getInstance(), to swap in a parsed one.
 */
package vn.lanbevan.mobo.data;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class ModelInformation {

    private static ModelInformation instance = null;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("link")
    private String link;

    @SerializedName("message")
    private String message;

    @SerializedName("is_multi")
    boolean isMulti;

    /**
     * Created up front, so getCountry on an unparsed instance returns an object whose getters give
     * their defaults.
     */
    @SerializedName("country")
    private ModelCountry country = new ModelCountry();

    @SerializedName("message_password")
    private String messagePassword;

    @SerializedName("preg_password")
    private String pregPassword;

    @SerializedName("location")
    private String location;

    @SerializedName("trackingTune")
    private int trackingTune = 0;

    /**
     * Created up front, so getKickUser().isStatus() is false and getDuration() is 0 until a
     * response is parsed.
     */
    @SerializedName("kick_user")
    private ModelKickUser kickUser = new ModelKickUser();

    @SerializedName("login_option")
    private boolean loginOption;

    public ModelInformation() {
        super();
    }

    public static ModelInformation getInstance() {
        if (instance == null) {
            instance = new ModelInformation();
        }

        return instance;
    }

    public ModelKickUser getKickUser() {
        return kickUser;
    }

    public ModelCountry getCountry() {
        return country;
    }

    /**
     * Inner class reached through getKickUser, holding a status flag and a duration; no unit is
     * set here.
     */
    public class ModelKickUser {

        public ModelKickUser() {
        }

        @SerializedName("duration")
        private int duration;

        @SerializedName("status")
        private boolean status;

        public boolean isStatus() {
            return status;
        }

        public int getDuration() {
            return this.duration;
        }
    }

    public class ModelCountry {

        @SerializedName("icon")
        private String avatar;

        @SerializedName("phone")
        private String prefix;

        public ModelCountry() {
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public String getAvatar() {
            // TextUtils.isEmpty treats null and "" alike, so both return the placeholder
            // "countryAvatar".
            return !TextUtils.isEmpty(this.avatar) ? this.avatar : "countryAvatar";
        }

        public String getPrefix() {
            // A missing or empty prefix falls back to "84"; for example, "phone": "" gives "84"
            // and "phone": "1" gives "1".
            return !TextUtils.isEmpty(this.prefix) ? this.prefix : "84";
        }

        public void setPrefix(String prefix) {
            this.prefix = prefix;
        }
    }

    public boolean getLoginOption() {
        return this.loginOption;
    }

    public boolean isMulti() {
        return this.isMulti;
    }

    public String getPregPassword() {
        return this.pregPassword;
    }

    public String getMessagePassword() {
        return this.messagePassword;
    }

    /**
     * Replaces the static shared instance, so every later getInstance returns the argument.
     * Passing null makes the next getInstance create a new empty one.
     */
    public void setInstance(ModelInformation instance) {
        ModelInformation.instance = instance;
    }

    public String getDeviceId() {
        return this.deviceId;
    }

    public String getLink() {
        return this.link;
    }

    public String getLocation() {
        return this.location;
    }

    public String getMessage() {
        return this.message;
    }

    @Override
    public String toString() {
        // Prints only link, message, isMulti and deviceId.
        return "ModelInformation [link=" + this.link + ", message="
                + this.message + ", isMulti=" + this.isMulti + ", deviceId="
                + this.deviceId + "]";
    }

}
