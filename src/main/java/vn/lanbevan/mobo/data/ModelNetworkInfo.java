/*
 * Holds network facts (location, "locate", IP, carrier name and carrier id) in a lazily created
 * shared instance. Setters fill it and Gson serializes it under the annotated keys; nothing here
 * reads the values back.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelNetworkInfo {

	/**
	 * Static, so Gson leaves it out. It is package-private, so classes in this package can replace
	 * it directly.
	 */
	static ModelNetworkInfo instance = null;

	@SerializedName("location")
	private String location;

	@SerializedName("locate")
	private String locate;

	@SerializedName("ip")
	private String ip;

	@SerializedName("telco")
	private String telco;

	@SerializedName("telco_id")
	private String telcoId;

	public static ModelNetworkInfo getInstance() {
		if (instance == null) {
			instance = new ModelNetworkInfo();
		}

		return instance;
	}

	public void setLocate(String locate) {
		this.locate = locate;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setTelco(String telco) {
		this.telco = telco;
	}

	public void setTelcoId(String telcoId) {
		this.telcoId = telcoId;
	}

	public void setLocation(String location) {
		this.location = location;
	}
}
