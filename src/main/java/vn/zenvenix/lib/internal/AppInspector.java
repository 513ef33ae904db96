package vn.zenvenix.lib.internal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class AppInspector {

	/**
	 * "package|versionName|versionCode" of the running app; null when it cannot be read.
	 */
	@SuppressWarnings("deprecation")
	public static String getAppData(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// A null versionName appears as the text "null". Example: "com.example.game|1.2|12".
			return info.packageName + "|" + info.versionName + "|" + info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Installer, APK path, first install and last update time of a package; null when it is not
	 * installed.
	 */
	@SuppressWarnings("deprecation")
	public static List<String> getPackageData(Context context, String pkg) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo info = pm.getPackageInfo(pkg, 0);
			List<String> data = new ArrayList<String>();
			// A null installer becomes the text "null", so the list always has four entries.
			data.add(String.valueOf(pm.getInstallerPackageName(pkg)));
			data.add(info.applicationInfo == null ? "" : info.applicationInfo.sourceDir);
			// Both times are milliseconds since the epoch.
			data.add(String.valueOf(info.firstInstallTime));
			data.add(String.valueOf(info.lastUpdateTime));
			return data;
		} catch (Exception e) {
			// An uninstalled package throws NameNotFoundException, which ends here in null.
			e.printStackTrace();
		}
		return null;
	}
}
