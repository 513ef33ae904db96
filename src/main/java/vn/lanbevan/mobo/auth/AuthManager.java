/*
 * Static helpers: logout ends the Facebook session and signs the SDK's connection manager out, and
 * activity results go to the Facebook helper only.
 */
package vn.lanbevan.mobo.auth;

import android.content.Intent;

import vn.lanbevan.mobo.facebook.FacebookLoginHelper;
import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.sdk.connection.ConnectionManager;

/**
 * Logout from and activity results for the sign-in providers (Facebook, Google).
 */
public class AuthManager {

	public static void logout() {
		FacebookLoginHelper.logout();
		ConnectionManager connectionManager = MoboSDK.getInstance().getConnectionManager();
		// With no connection manager there is nothing to sign out of, so that step is skipped.
		if (connectionManager != null)
			connectionManager.signOut();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		FacebookLoginHelper.onActivityResult(requestCode, resultCode, data);
	}
}
