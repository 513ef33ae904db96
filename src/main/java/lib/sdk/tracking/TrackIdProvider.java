/*
 * Creates a random per-install UUID on first use and persists it, then assembles the device, OS,
 * locale and app fields into a Bundle that the tracking requests send as query parameters.
 * DeviceIdProvider falls back to this id when the Android id is empty.
 */
package lib.sdk.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.Locale;
import java.util.UUID;

/**
 * The per-install tracking id and the device parameters sent with the receiver (install) and
 * activity tracking.
 */
public class TrackIdProvider {
    private final Context context;

    public TrackIdProvider(Context context) {
        this.context = context;
    }

    /**
     * Made once per install and kept in the "lib.sdk.tk.Tracking" preferences.
     */
    public String getTrackId() {
        SharedPreferences prefs = context.getSharedPreferences("lib.sdk.tk.Tracking", Context.MODE_PRIVATE);
        String trackId = prefs.getString("TRACK_ID", "");
        // An empty stored value counts as absent; commit writes synchronously, so later calls in
        // this process read back the same id.
        if (trackId.length() == 0) {
            trackId = UUID.randomUUID().toString();
            prefs.edit().putString("TRACK_ID", trackId).commit();
        }
        return trackId;
    }

    @SuppressWarnings("deprecation")
    public Bundle buildParams(boolean forReceiver) {
        Bundle bundle = new Bundle();
        bundle.putString("track_id", getTrackId());
        // When the Android id is empty, this value equals track_id.
        bundle.putString("device_id", DeviceIdProvider.getDeviceId(context));
        bundle.putString("package_name", context.getPackageName());
        bundle.putString("os", "android");
        bundle.putString("os_version", Build.VERSION.RELEASE);
        bundle.putString("brand", Build.BRAND);
        bundle.putString("model", Build.MODEL);
        bundle.putString("lang", Locale.getDefault().getLanguage());
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            bundle.putString("app_version", info.versionName);
            // Only the install request gets the install time and installer; firstInstallTime is in
            // milliseconds, so 1500000000123 becomes "1500000000" seconds.
            if (forReceiver) {
                bundle.putString("install_time", String.valueOf(info.firstInstallTime / 1000));
                bundle.putString("installer", context.getPackageManager().getInstallerPackageName(context.getPackageName()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bundle;
    }
}
