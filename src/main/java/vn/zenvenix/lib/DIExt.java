/*
 * Holds two string values, fD and sD, and serializes them to JSON through Gson.
 */
package vn.zenvenix.lib;

import com.google.gson.Gson;

public class DIExt {
	private String fD;
	private String sD;

	public String getfD() {
		return fD;
	}

	public String getsD() {
		return sD;
	}

	public void setfD(String fD) {
		this.fD = fD;
	}

	public void setsD(String sD) {
		this.sD = sD;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}

}
