/*
 * Holds a password recovery response parsed by Gson: mobo id, access token and full name. It has
 * no setters, so all values come from deserialization.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelForgetPass {

	@SerializedName("mobo_id")
	private String moboId;

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("fullname")
	private String fullname;

	public ModelForgetPass() {
	}

	public String getFullname() {
		return fullname;
	}

	@Override
	public String toString() {
		return "ModelForgetPass [mobo_id=" + this.moboId + ", access_token="
				+ this.accessToken + ", fullname=" + this.fullname + "]";
	}

	public String getMoboId() {
		return moboId;
	}

	public String getAccessToken() {
		return accessToken;
	}
}
