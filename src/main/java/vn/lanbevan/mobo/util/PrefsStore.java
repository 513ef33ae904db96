/*
 * Reads and writes the SDK activity's private SharedPreferences through static helpers;
 * ensurePrefs fetches them on the first call and reuses them afterwards, even if the activity
 * changes. Writes use apply, so they reach disk asynchronously; missing strings read as "0" and
 * missing ints as -1.
 */
package vn.lanbevan.mobo.util;

import android.content.Context;
import android.content.SharedPreferences;

import vn.lanbevan.mobo.sdk.MoboSDK;

public class PrefsStore {
	
	private static SharedPreferences prefs = null;
	
	
	public static void putInt2(String key, int value) {
		ensurePrefs(); 
		prefs.edit().putInt(key, value).apply();
	}
	
	/**
	 * Throws ClassCastException when the key holds a value that is not a string.
	 */
	public static String getStringPref(String key) throws ClassCastException {
		ensurePrefs(); 
		 
		return prefs.getString(key, "0");
	}
	
	public static int getIntPref(String key) throws ClassCastException {
		ensurePrefs(); 
		 
		return prefs.getInt(key, -1);
	}
	
	
	private static void ensurePrefs() {
		if (prefs == null) { 
			prefs = MoboSDK.getInstance().getActivity().getPreferences(Context.MODE_PRIVATE);
		}
	}
	
	public static void writeString(String key, String value) {
		ensurePrefs(); 
		prefs.edit().putString(key, value).apply();
	}

}
