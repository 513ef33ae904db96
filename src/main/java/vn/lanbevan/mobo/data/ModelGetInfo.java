/*
 * Maps an account info response through Gson: contact details, linked Google and Facebook ids,
 * profile fields, and a nested "active" object of status flags. Each value has a getter except
 * deviceId, which appears only in toString.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelGetInfo {

	@SerializedName("mobo_id")
	private String moboId;

	@SerializedName("link_update")
	private String linkUpdate;

	@SerializedName("email")
	private String email;

    @SerializedName("phone")
    private String phone;

    @SerializedName("google_id")
    private String googleId;

    @SerializedName("facebook_id")
    private String facebookId;

	@SerializedName("facebook_name")
	private String facebookName;

    @SerializedName("birthday")
    private String birthday;

    @SerializedName("gender")
    private String gender;

	@SerializedName("device_id")
	private String deviceId;

    @SerializedName("fullname")
    private String fullname;

	@SerializedName("avatar")
	private String avatar;

	/**
	 * Stays null when the response has no "active" key, so getActive can return null.
	 */
	@SerializedName("active")
	private ModelGetInfoActive active;

	public ModelGetInfoActive getActive() {
		return active;
	}

	public String getLinkUpdate() {
		return this.linkUpdate;
	}

	public String getGoogleId() {
		return this.googleId;
	}

	public String getFacebookId() {
		return this.facebookId;
	}

	public String getFacebookName() {
		return this.facebookName;
	}

	public String getGender() {
		return this.gender;
	}

	public String getMoboId() {
		return this.moboId;
	}

	public String getAvatar() {
		return this.avatar;
	}

	public String getBirthday() {
		return this.birthday;
	}


	public String getEmail() {
		return this.email;
	}

	public String getFullname() {
		return this.fullname;
	}

	public String getPhone() {
		return this.phone;
	}

	public ModelGetInfo() {
	}

	@Override
	public String toString() {
		return "ModelGetInfo{" +
				"active=" + this.active +
				", phone='" + this.phone + '\'' +
				", linkUpdate='" + this.linkUpdate + '\'' +
				", moboId='" + this.moboId + '\'' +
				", googleId='" + this.googleId + '\'' +
				", facebookId='" + this.facebookId + '\'' +
				", facebookName='" + this.facebookName + '\'' +
				", deviceId='" + this.deviceId + '\'' +
				", fullname='" + this.fullname + '\'' +
				", avatar='" + this.avatar + '\'' +
				", birthday='" + this.birthday + '\'' +
				", gender='" + this.gender + '\'' +
				", email='" + this.email + '\'' +
				'}';
	}

	/**
	 * Inner class holding status flags for phone and email plus a warning text. Callers reach it
	 * only through getActive.
	 */
	public class ModelGetInfoActive {

		/**
		 * Boxed Booleans stay null when a key is missing, so callers can tell "absent" from false.
		 * Unboxing a null result throws NullPointerException.
		 */
		@SerializedName("phone")
		Boolean phone;

		@SerializedName("email")
		Boolean email;

		@SerializedName("warning")
		String warning;

		public ModelGetInfoActive() {
		}

		/**
		 * Returns null, not false, when the "email" key was absent.
		 */
		public Boolean getEmailStatus() {
			return email;
		}

		public Boolean getPhoneStatus() {
			return phone;
		}

		public String getWarning() {
			return warning;
		}
	}
}
