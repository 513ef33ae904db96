/*
 * Holds device identifiers in a lazily created shared instance. Setters called elsewhere fill it,
 * and Gson serializes it under keys such as "adv_id", "imei" and "did_current". Only the
 * advertising id, did2 and the default device id can be read back.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelDeviceInfo {

	/**
	 * Static, so Gson leaves it out. It is package-private, so classes in this package can replace
	 * it directly.
	 */
	static ModelDeviceInfo instance = null;

	@SerializedName("adv_id")
	private String advId;

	@SerializedName("imei")
	private String imei;

	@SerializedName("mac_address")
	private String macAddress;

	@SerializedName("android_id")
	private String androidId;

	@SerializedName("serial_no")
	private String serialNo;

	@SerializedName("sim_id")
	private String simId;

	@SerializedName("account")
	private String account;

	@SerializedName("did1")
	private String did1;

	@SerializedName("did2")
	private String did2;

	@SerializedName("did_current")
	private String didCurrent;

	/**
	 * Has no SerializedName, so Gson uses the Java name "deviceIdDefault" as its key.
	 */
	private String deviceIdDefault;

	/**
	 * Creates the instance on the first call. The public constructor still allows separate
	 * instances that share no state with this one.
	 */
	public static ModelDeviceInfo getInstance() {
		if (instance == null) {
			instance = new ModelDeviceInfo();
		}

		return instance;
	}

	public void setDeviceIdDefault(String deviceIdDefault) {
		this.deviceIdDefault = deviceIdDefault;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setAdvId(String advId) {
		this.advId = advId;
	}

	public void setSerialNo(String serialNo) {
		this.serialNo = serialNo;
	}

	public void setSimId(String simId) {
		this.simId = simId;
	}

	public void setAndroidId(String androidId) {
		this.androidId = androidId;
	}

	public void setDid1(String did1) {
		this.did1 = did1;
	}

	public void setDid2(String did2) {
		this.did2 = did2;
	}

    public void setDidCurrent(String didCurrent) {
        this.didCurrent = didCurrent;
    }

	public String getDeviceIdDefault() {
		return deviceIdDefault;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getAdvId() {
		return advId;
	}

	public ModelDeviceInfo() {
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getDid2() {
		return did2;
	}
}
