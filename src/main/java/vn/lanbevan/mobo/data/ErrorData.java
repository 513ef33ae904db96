package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

/**
 * Data of an activation reply that asks for a manual activation: the text to show and the SMS
 * content and number.
 */
public class ErrorData {

	@SerializedName("message")
	private String message;

	@SerializedName("content")
	private String content;

	/**
	 * The SMS for a manual activation goes to this number, with content as its body.
	 */
	@SerializedName("phone")
	private String phone;

	public String getMessage() {
		return message;
	}

	public String getContent() {
		return content;
	}

	public String getPhone() {
		return phone;
	}
}
