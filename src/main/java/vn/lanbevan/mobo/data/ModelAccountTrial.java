/*
 * Holds a trial account parsed by Gson: mobo id, temporary value, activation flag, phone and
 * email. It has only getters, so its values come only from deserialization.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelAccountTrial {
	@SerializedName("mobo_id")
	private String moboId;

	@SerializedName("temporary")
	private String temporary;

	@SerializedName("is_active")
	private boolean active;

	@SerializedName("phone")
	private String phone;

	@SerializedName("email")
	private String email;

	public ModelAccountTrial() {
	}

	public String getMoboId() {
		return moboId;
	}

	public String getTemporary() {
		return temporary;
	}

	public String getEmail() {
		return email;
	}

	public String getPhone() {
		return phone;
	}

	public boolean isActive() {
		return active;
	}

	/**
	 * Email is left out of this text.
	 */
	@Override
	public String toString() {
		return "ModelAccountTrial [moboId=" + moboId + ", temporary="
				+ temporary + ", isActive=" + active + ", mPhone=" + phone
				+ "]";
	}

}
