package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the register replies: the account created or found for a phone number.
 */
public class AccountData {

	/**
	 * The server's mobo_id is exposed as userId.
	 */
	@SerializedName("mobo_id")
	private String userId;

	@SerializedName("access_token")
	private String accessToken;

	@SerializedName("fullname")
	private String fullname;

	public String getAccessToken() {
		return accessToken;
	}

	public String getUserId() {
		return userId;
	}

	public String getFullname() {
		return fullname;
	}
}
