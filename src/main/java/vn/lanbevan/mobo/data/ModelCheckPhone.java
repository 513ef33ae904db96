/*
 * Holds a phone check result parsed by Gson, with a mobo id and full name. Only the name can be
 * changed after parsing, through setFullname.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelCheckPhone {

	@SerializedName("mobo_id")
	private String moboId;

	@SerializedName("fullname")
	private String fullname;

	public ModelCheckPhone() {
	}

	public void setFullname(String fullname) {
		this.fullname = fullname;
	}

	public String getMoboId() {
		return moboId;
	}

	public String getFullname() {
		return fullname;
	}

	@Override
	public String toString() {
		return "ModelChekPhone [moboId=" + moboId + ", fullname=" + fullname + "]";
	}
}
