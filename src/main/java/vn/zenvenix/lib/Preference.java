/*
 * Process-wide singleton over the private SharedPreferences file "vn.mysdk". It encrypts non-empty
 * values with the default SecurityUtils key on save and decrypts them on get. init or
 * getInstance(Context) must run before getInstance(), or that call throws.
 */
package vn.zenvenix.lib;

import android.content.Context;
import android.content.SharedPreferences;

public class Preference {
	
	private static Preference instance;
	
	private SharedPreferences sharedPreferences = null;
	private static Context mContext;
	private static Object mLock = new Object();

	private Preference(Context context) {
		mContext = context;

		sharedPreferences = mContext.getSharedPreferences("vn.mysdk",
				Context.MODE_PRIVATE);
	}

	public static Preference getInstance() {
		if (mContext == null) {
			throw new NullPointerException(
					"Preference is not intit. Context = null!");
		}

		return instance;
	}

	public static Preference getInstance(Context context) {
		synchronized (mLock) {
			// The first context wins; contexts passed to later calls are ignored.
			if (instance == null) {
				instance = new Preference(context);
			}
		}
		return instance;
	}

	public static void init(Context context) {
		synchronized (mLock) {
			if (instance == null) {
				instance = new Preference(context);
			}
		}
	}

	public String get(String key) {
		String result = sharedPreferences.getString(key, null);

		// Null or empty values come back as stored; a value that fails to decrypt comes back as
		// null.
		if (result != null && !"".equals(result)) {
			result = SecurityUtils.decrypt(result);
		}
		return result;
	}

	public void save(String key, String value) {
		SharedPreferences.Editor edit = sharedPreferences.edit();
		// Null and empty values are stored unencrypted, matching what get skips.
		if (value != null && !"".equals(value)) {
			value = SecurityUtils.encrypt(value);
		}
		edit.putString(key, value);
		edit.commit();
	}
}
