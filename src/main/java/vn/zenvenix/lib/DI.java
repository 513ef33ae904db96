/*
 * Holds a set of Boolean, String and string-list values with getters and setters, and can turn
 * itself into JSON with Gson. toJson serializes the fields through Gson, while toString prints
 * only e, cDb, cS, vI and cR.
 */
package vn.zenvenix.lib;

import com.google.gson.Gson;

import java.util.List;

public class DI {
	private List<String> aCD;
	private String aD;
	private Boolean cDb, cR;
	private String cS;

	public Boolean getE() {
		return e;
	}

	public String getSf() {
		return sf;
	}

	public Boolean getSfs() {
		return sfs;
	}

	public List<String> getaCD() {
		return aCD;
	}

	public String getaD() {
		return aD;
	}

	public Boolean getcDb() {
		return cDb;
	}

	public Boolean getcR() {
		return cR;
	}

	public String getcS() {
		return cS;
	}

	public Boolean getvI() {
		return vI;
	}

	private Boolean vI;

	public void setE(Boolean e) {
		this.e = e;
	}

	public void setSf(String sf) {
		this.sf = sf;
	}

	public void setSfs(Boolean sfs) {
		this.sfs = sfs;
	}

	private Boolean e;
	private String sf;
	private Boolean sfs;

	

	public void setaCD(List<String> aCD) {
		this.aCD = aCD;
	}

	public void setaD(String aD) {
		this.aD = aD;
	}

	public void setcDb(Boolean cDb) {
		this.cDb = cDb;
	}

	public void setcR(Boolean cR) {
		this.cR = cR;
	}

	public void setcS(String cS) {
		this.cS = cS;
	}

	public void setvI(Boolean vI) {
		this.vI = vI;
	}

	/**
	 * Uses Gson's default settings, so null fields are left out of the output.
	 */
	public String toJson() {
		return new Gson().toJson(this);
	}

	@Override
	public String toString() {
		// aCD, aD, sf and sfs are not printed here.
		return "DI [e=" + e + ", cDb=" + cDb + ", cS=" + cS + ", vI="
				+ vI + ", cR=" + cR + "]";
	}

}
