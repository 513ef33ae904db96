package lib.sdk.tracking;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceIdProvider {
    /**
     * The Android id, or the tracking id where the device has none.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // Both a null and an empty string from the settings provider count as no Android id.
        if (TextUtils.isEmpty(androidId)) {
            androidId = new TrackIdProvider(context).getTrackId();
        }
        return androidId;
    }
}
