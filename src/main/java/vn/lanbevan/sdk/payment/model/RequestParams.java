/*
 * Session values sent with every API request, parsed from JSON by PaymentSdk.setJson and held by
 * SdkManager. ApiRequest reads them in a fixed order for both the query and the token seed, so the
 * getters return what is sent. Most getters pass the value through UrlParamUtils.encodeParam,
 * while trackingInfo, channelCfg and sd are returned as stored. The three service URLs have
 * defaults that the JSON or the setters replace.
 */
package vn.lanbevan.sdk.payment.model;

import com.google.gson.annotations.SerializedName;

import vn.lanbevan.sdk.payment.utils.UrlParamUtils;

public class RequestParams {

    @SerializedName("dtime")
    private long timeOffset;

    @SerializedName("tracking_info")
    private String trackingInfo;

    @SerializedName("sd")
    private String sd;

    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("channel")
    private String channel;

    @SerializedName("channel_cfg")
    private String channelCfg;

    @SerializedName("version")
    private String version;

    @SerializedName("sdk_version")
    private String sdkVersion;

    @SerializedName("mobo_id")
    private String moboId;

    @SerializedName("device_id")
    private String deviceId;

    @SerializedName("app")
    private String app;

    @SerializedName("platform")
    private String platform;

    @SerializedName("user_agent")
    private String userAgent;

    @SerializedName("ip_user")
    private String ipUser;

    @SerializedName("package_name")
    private String packageName;

    @SerializedName("lang")
    private String lang;

    @SerializedName("telco")
    private String telco;

    @SerializedName("graph_url")
    private String graphUrl = "https://graph.sdk-host.example/";

    /**
     * Used when neither the JSON nor updateConfig gives a URL. PaymentApi copies the current value
     * into its base URL on each getInstance, and paths such as "v25?control=..." are appended to
     * it directly.
     */
    @SerializedName("payment_url")
    private String paymentUrl = "https://service.sdk-host.example/";

    @SerializedName("mopay_url")
    private String mopayUrl = "https://payment.pay-host.example/";

    public void setPaymentUrl(String url) {
        this.paymentUrl = url;
    }

    public void setMopayUrl(String url) {
        this.mopayUrl = url;
    }

    public String getEncodedMoboId() {
        return UrlParamUtils.encodeParam(moboId);
    }

    public String getEncodedIpUser() {
        return UrlParamUtils.encodeParam(ipUser);
    }

    public long getTimeOffset() {
        return timeOffset;
    }

    public String getTrackingInfo() {
        return trackingInfo;
    }

    /**
     * Unix seconds, read fresh on each call; ApiRequest and CommonUtils read it once per request
     * and use that value for both the query and the token seed.
     */
    public String getRequestTime() {
        return String.valueOf(System.currentTimeMillis() / 1000);
    }

    public String getPaymentUrl() { return paymentUrl; }

    /**
     * Encoded on every read, so the stored value stays raw and ApiRequest can join it into the
     * query without escaping it again.
     */
    public String getAccessToken() {
        return UrlParamUtils.encodeParam(accessToken);
    }

    public String getApp() {
        return UrlParamUtils.encodeParam(app);
    }

    public String getChannel() {
        return UrlParamUtils.encodeParam(channel);
    }

    /**
     * Returned as stored, unlike most getters here, so it goes into the query and the seed
     * unencoded.
     */
    public String getChannelCfg() { return channelCfg; }

    public String getDeviceId() {
        return UrlParamUtils.encodeParam(deviceId);
    }

    public String getLang() {
        return UrlParamUtils.encodeParam(lang);
    }

    public String getPackageName() {
        return UrlParamUtils.encodeParam(packageName);
    }

    public String getPlatform() {
        return UrlParamUtils.encodeParam(platform);
    }

    public String getSd() {
        return sd;
    }

    public String getSdkVersion() {
        return UrlParamUtils.encodeParam(sdkVersion);
    }

    public String getTelco() {
        return UrlParamUtils.encodeParam(telco);
    }

    public String getUserAgent() {
        return UrlParamUtils.encodeParam(userAgent);
    }

    public String getVersion() {
        return UrlParamUtils.encodeParam(version);
    }
    /**
     * Stores the raw value; getVersion encodes it on read.
     */
    public void setVersion(String version) { this.version = version; }
}
