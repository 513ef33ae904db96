/*
 * Holds a level string in a shared, replaceable instance and reads it as an int, with 2 as the
 * fallback.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

public class ModelLevel {

	private static ModelLevel instance;

	@SerializedName("level")
	private String level;

	public ModelLevel() {

	}

	public static ModelLevel getInstance() {
		if (instance == null) {
			instance = new ModelLevel();
		}

		return instance;
	}

	public static void setInstance(ModelLevel i) {
		instance = i;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * Writes "2" back when the level is null or empty, so this getter changes state. "5" returns
	 * 5. A non-numeric value such as "abc" stays stored but returns 2, because the parse exception
	 * is swallowed.
	 */
	public int getLevel() {
		if (this.level == null || "".equals(this.level)) {
			this.level = "2";
		}

		int level = 2;

		try {
			level = Integer.valueOf(this.level);
		} catch (Exception e) {
		}

		return level;
	}

	@Override
	public String toString() {
		return "ModelLevel [level=" + level + "]";
	}
}
