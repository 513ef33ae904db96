/*
 * Reads facts about the device and this app's own install: the signing certificate digest, the
 * debuggable flag, whether the Play store installed it, and heuristic emulator and root checks.
 * Each check is a static method or a small object built around a Context. Failed lookups are
 * printed and turned into null or false instead of being thrown. Detector reads only Build fields
 * unless configure turns on the telephony check, and detectAsync runs detect on a worker thread
 * and returns the answer on the main thread.
 */
package vn.zenvenix.lib.internal;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.io.File;
import java.security.MessageDigest;

import vn.zenvenix.lib.DListener;

public class DeviceChecks {

	/**
	 * SHA-1 of the app's first signing certificate, Base64; null when it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getSignature(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			// An app without signature data yields null, the same result as a failed lookup.
			if (info.signatures == null || info.signatures.length == 0) {
				return null;
			}
			Signature signature = info.signatures[0];
			MessageDigest md = MessageDigest.getInstance("SHA");
			md.update(signature.toByteArray());
			return Base64.encodeToString(md.digest(), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Reads the FLAG_DEBUGGABLE bit from the app's flags, not whether a debugger is attached.
	 */
	public static boolean isDebug(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	/**
	 * True when the app was installed from Google Play.
	 */
	@SuppressWarnings("deprecation")
	public static boolean verifyInstall(Context context) {
		try {
			String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
			// The constant is compared first, so a null installer gives false instead of throwing.
			return "com.android.vending".equals(installer);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static Detector detector(Context context) {
		return new Detector(context);
	}

	/**
	 * Emulator detection from the build properties and, when configured, the telephony values.
	 */
	public static class Detector {
		private final Context context;
		private boolean checkTelephony = false;

		Detector(Context context) {
			this.context = context;
		}

		public Detector configure(Boolean checkTelephony) {
			// A null Boolean counts as false, so configure(null) turns the telephony check off.
			this.checkTelephony = checkTelephony != null && checkTelephony;
			return this;
		}

		public boolean detect() {
			// Any single matching build property marks an emulator; for example, a HARDWARE value
			// of "ranchu" is enough on its own.
			boolean emulator = Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.startsWith("unknown")
					|| Build.MODEL.contains("google_sdk") || Build.MODEL.contains("Emulator")
					|| Build.MODEL.contains("Android SDK built for") || Build.MANUFACTURER.contains("Genymotion")
					|| (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
					|| Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish")
					|| Build.HARDWARE.contains("ranchu");
			// The telephony lookup runs only when no build property matched, so it can add a
			// positive but never clear one.
			if (!emulator && checkTelephony) {
				try {
					TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
					// A missing TelephonyManager counts as not an emulator; only an operator name
					// equal to "android", ignoring case, counts as one.
					emulator = tm != null && "android".equalsIgnoreCase(tm.getNetworkOperatorName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return emulator;
		}

		public void detectAsync(final DListener listener) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// detect runs on the worker thread; the listener is posted to the main looper
					// and must not be null.
					final boolean result = detect();
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							listener.onResult(result);
						}
					});
				}
			}).start();
		}
	}

	/**
	 * Root detection: su binaries, test-keys builds and known root manager apps.
	 */
	public static class RootCheck {
		private static final String[] SU_PATHS = { "/system/bin/su", "/system/xbin/su", "/sbin/su",
				"/system/sd/xbin/su", "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su",
				"/data/local/xbin/su", "/su/bin/su" };
		private static final String[] ROOT_PACKAGES = { "eu.chainfire.supersu", "com.noshufou.android.su",
				"com.koushikdutta.superuser", "com.topjohnwu.magisk" };
		private final Context context;

		public RootCheck(Context context) {
			this.context = context;
		}

		/**
		 * Checks run in order and stop at the first hit: the test-keys build tag, then each su
		 * path, then each package.
		 */
		public boolean run() {
			if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
				return true;
			}
			for (String path : SU_PATHS) {
				if (new File(path).exists()) {
					return true;
				}
			}
			PackageManager pm = context.getPackageManager();
			for (String pkg : ROOT_PACKAGES) {
				try {
					// getPackageInfo throws NameNotFoundException for an absent package, so
					// reaching the return means the package is installed.
					pm.getPackageInfo(pkg, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					// not installed
				}
			}
			return false;
		}
	}
}
