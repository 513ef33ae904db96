/*
 * Holds an authorization response parsed by Gson: mobo id, access token and full name. Fields stay
 * null when the JSON lacks their keys, and there are no setters.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelAuthorize {

	@SerializedName("mobo_id")
	private String moboId;

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("fullname")
	private String fullName;

	public ModelAuthorize() {
	}

	public String getMoboId() {
		return moboId;
	}

	public String getFullName() {
		return fullName;
	}

	public String getAccessToken() {
		return accessToken;
	}

	@Override
	public String toString() {
		return "ModelAuthorize [moboId=" + moboId + ", acccessToken="
				+ accessToken + ", fullName=" + fullName + "]";
	}
}
