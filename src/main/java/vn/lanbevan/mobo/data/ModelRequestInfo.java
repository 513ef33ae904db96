/*
 * Holds the request parameters in one lazily created shared instance: app, channel, language,
 * versions, device, user credentials, location and tracking data. Gson serializes them under keys
 * such as "package_name" and "access_token". Setters keep the values current. Only app, channel,
 * language, version and device id can be read back, so the other values are reachable only through
 * the serialized form.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelRequestInfo {

    /**
     * Static, so Gson leaves it out of the output.
     */
    private static ModelRequestInfo instance = null;

    @SerializedName("channel_cfg")
    private String channelCfg;

    @SerializedName("sd")
    private String sd;

    /**
     * A primitive, so it serializes as 0 until setTime runs.
     */
    @SerializedName("dtime")
    private long time; // Luu thoi gian

    @SerializedName("location")
    private String location;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("user_agent")
    private String userAgent;

    @SerializedName("ip_user")
    private String ipUser;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("mobo_id")
    private String moboId;

    @SerializedName("sdk_version")
    private String sdkVersion;

    @SerializedName("version")
    private String version;

    @SerializedName("facebook_id")
    private String facebookId;

    @SerializedName("secret_key")
    private String secretKey;

    @SerializedName("app")
    private String app;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("channel")
    private String channel;

    @SerializedName("lang")
    private String lang;

    @SerializedName("platform")
    private String platform;

    @SerializedName("telco")
    private String telco;

    @SerializedName("phone")
    private String phone;

    @SerializedName("tracking_info")
    private String trackingInfo;

    /**
     * Outside code can get an instance only through getInstance; Gson can still build one through
     * reflection.
     */
    private ModelRequestInfo() {
        super();
    }

    /**
     * Creates the instance on the first call, and every later call returns that same object.
     */
    public static ModelRequestInfo getInstance() {
        if (instance == null) {
            instance = new ModelRequestInfo();
        }

        return instance;
    }

    public void setChannelCfg(String channelCfg) {
        this.channelCfg = channelCfg;
    }

    public void setSd(String sd) {
        this.sd = sd;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTelco(String telco) {
        this.telco = telco;
    }

    /**
     * Returns the value stored under the "app" key, which setAppName sets.
     */
    public String getAppName() {
        return this.app;
    }

    public String getChannel() {
        return this.channel;
    }

    /**
     * Returns the value stored under the "lang" key, which setLanguage sets.
     */
    public String getLanguage() {
        return this.lang;
    }

    public String getVersion() {
        return this.version;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Has no matching getter, so the phone leaves this class only through serialization.
     */
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Writes the "app" field read by getAppName.
     */
    public void setAppName(String app) {
        this.app = app;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * Writes the "lang" field read by getLanguage.
     */
    public void setLanguage(String lang) {
        this.lang = lang;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setIpUser(String ipUser) {
        this.ipUser = ipUser;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setMoboId(String moboId) {
        this.moboId = moboId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setTrackingInfo(String trackingInfo) {
        this.trackingInfo = trackingInfo;
    }
}
