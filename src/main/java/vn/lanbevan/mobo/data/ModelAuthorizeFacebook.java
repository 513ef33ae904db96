/*
 * Holds a Facebook sign-in response parsed by Gson: id, token, name, phone, activation flag,
 * remind flag and level. Values come only from deserialization, and the level stays a string here.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelAuthorizeFacebook {

	@SerializedName("mobo_id")
	private String moboId;

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("fullname")
	private String fullname;

	@SerializedName("phone")
	private String phone;

	@SerializedName("is_active")
	private boolean active;

	/**
	 * Stays true when the response omits "remind", because Gson runs the no-argument constructor
	 * and so keeps field initializers.
	 */
	@SerializedName("remind")
	private boolean remind = true;

	@SerializedName("level")
	private String level;

	public ModelAuthorizeFacebook() {
	}

	public String getMoboId() {
		return this.moboId;
	}

	public String getAccessToken() {
		return this.accessToken;
	}

	public String getFullname() {
		return this.fullname;
	}

	public String getPhone() {
		return this.phone;
	}

	public boolean isActive() {
		return this.active;
	}

	/**
	 * Returns the level text as received; nothing here parses it to a number.
	 */
	public String getLevel() {
		return this.level;
	}

	@Override
	public String toString() {
		return "ModelAuthorizeFacebook [moboId=" + this.moboId
				+ ", accessToken=" + this.accessToken + ", fullname="
				+ this.fullname + ", phone=" + this.phone + ", isActive="
				+ this.active + ", accessToken=" + this.level + "]";
	}
}
