/*
 * Receives GCM registration results, logs them, and passes the registration id or error id to the
 * static callback when one is set.
 */
package vn.lanbevan.mobo.sdk;

import android.content.Context;

import com.google.android.gcm.GCMBaseIntentService;

import vn.lanbevan.mobo.common.Logger2;

public class GCMIntentService extends GCMBaseIntentService {
	/**
	 * Static, so it is shared by all service instances; while it is null, results are only logged.
	 */
	public static IPushNotificationCallback onRegisterCompleted;

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Logger2.getInstance().debug("GCMIntentService", "onRegistered: " + registrationId);
		if (onRegisterCompleted != null)
			onRegisterCompleted.onOK(registrationId);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Logger2.getInstance().error("GCMIntentService", "onError: " + errorId);
		if (onRegisterCompleted != null)
			onRegisterCompleted.onFail(errorId);
	}
}
