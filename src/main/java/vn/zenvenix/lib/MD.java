/*
 * Collects device integrity data and exposes single checks as static helpers. getDI(activity,
 * dKey, encryptKey, callback) first runs a SafetyNet check. In its callback it builds the device
 * record, adds app and package data, and encrypts the record twice with the same key into a DIExt.
 * It then hands the DIExt's JSON to the listener.
 */
package vn.zenvenix.lib;

import android.app.Activity;
import android.content.Context;

import vn.zenvenix.lib.internal.AppInspector;
import vn.zenvenix.lib.internal.DeviceChecks;
import vn.zenvenix.lib.security.SafetyNetChecker;
import vn.zenvenix.lib.security.TotpGenerator;

public class MD {
	public static String getSignature(Context context) {
		return DeviceChecks.getSignature(context);
	}

	public static boolean isDebug(Context context) {
		return DeviceChecks.isDebug(context);
	}

	/**
	 * Fills the debug flag, signing signature, emulator result (telephony check off), install
	 * check and root check.
	 */
	private static DI getDI(final Activity activity) {

		final DI sdkInfo = new DI();

		sdkInfo.setcDb(DeviceChecks.isDebug(activity));
		sdkInfo.setcS(DeviceChecks.getSignature(activity));

		sdkInfo.setE(DeviceChecks.detector(activity).configure(false).detect());
		sdkInfo.setvI(DeviceChecks.verifyInstall(activity));

		sdkInfo.setcR(new DeviceChecks.RootCheck(activity).run());

		return sdkInfo;
	}

	// collects device info, then encrypts it once without and once with the signature result
	public static void getDI(final Activity activity, final String dKey, final Boolean encryptKey,
			final ResultListener<String> callback) {
		// All the work happens inside the SafetyNet callback, so the listener gets onSuccess only
		// after verify calls back. This method never calls onFail.
		new SafetyNetChecker().verify(activity, new SNCallback() {

			@Override
			public void callback(Boolean status, String signature) {
				DI sdkInfo = MD.getDI(activity);
				final DIExt diExt = new DIExt();

				sdkInfo.setaD(AppInspector.getAppData(activity));

				sdkInfo.setaCD(AppInspector.getPackageData(activity, activity.getPackageName()));

				String key = dKey;

				// A null or false encryptKey uses dKey as the key itself; true derives the key
				// from dKey through TotpGenerator.getSecret.
				if (encryptKey != null && encryptKey) {
					key = TotpGenerator.getSecret(dKey);
				}
				diExt.setsD(SecurityUtils.encrypt(key, sdkInfo.toJson()));

				sdkInfo.setSfs(status);
				sdkInfo.setSf(signature);

				diExt.setfD(SecurityUtils.encrypt(key, sdkInfo.toJson()));

				callback.onSuccess(diExt.toJson());
			}
		});
	}

	public static boolean verifyInstall(Context context) {
		return DeviceChecks.verifyInstall(context);
	}

	public void detectEmulator(Activity context, DListener callback, Boolean checkTelephony) {
		DeviceChecks.detector(context).configure(checkTelephony).detectAsync(callback);
	}

	public boolean detectEmulator(Activity context, Boolean checkTelephony) {
		return DeviceChecks.detector(context).configure(checkTelephony).detect();
	}
}
