/*
 * Public pass-through to TotpGenerator for time-based codes and word tokens, adding no logic of
 * its own.
 */
package vn.zenvenix.lib;

import vn.zenvenix.lib.security.TotpGenerator;

public class TOTPUtils {
	public static String getCode(String key, long time) {
		return TotpGenerator.getCode(key, time);
	}

	public static String getToken(String key, String word) {
		return TotpGenerator.getToken(key, word);
	}
}
