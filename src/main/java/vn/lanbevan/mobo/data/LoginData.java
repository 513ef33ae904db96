/*
 * Gson fills these fields from the reply keys named in SerializedName; a key absent from the reply
 * leaves its field null.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data of the phone and guest login replies.
 */
public class LoginData {

	@SerializedName("mobo_id")
	private String moboId;

	/**
	 * The reply key here is "token", not "access_token" as in AccountData.
	 */
	@SerializedName("token")
	private String token;

	@SerializedName("fullname")
	private String fullname;

	@SerializedName("phone")
	private String phone;

	public String getMoboId() {
		return moboId;
	}

	public String getToken() {
		return token;
	}

	public String getFullname() {
		return fullname;
	}

	public String getPhone() {
		return phone;
	}
}
