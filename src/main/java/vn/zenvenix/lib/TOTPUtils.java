package vn.zenvenix.lib;

import vn.zenvenix.lib.internal.Totp;

public class TOTPUtils {
	public static String getCode(String key, long time) {
		return Totp.getCode(key, time);
	}

	public static String getToken(String uri, String secret) {
		return Totp.getToken(uri, secret);
	}
}
