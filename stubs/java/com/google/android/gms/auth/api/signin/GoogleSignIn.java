// Stand-in for Play services' GoogleSignIn entry point: one stand-in user, no Google servers.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
	static GoogleSignInAccount signedIn;

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return signedIn;
	}

	/** A result without data (picker cancelled) fails; otherwise the stand-in user signs in. */
	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data != null)
			signedIn = new GoogleSignInAccount();
		return new Task<GoogleSignInAccount>(data == null ? null : signedIn);
	}
}
