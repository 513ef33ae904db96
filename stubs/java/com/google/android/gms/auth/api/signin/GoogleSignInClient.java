// Stand-in for Play services' GoogleSignInClient: the stand-in user signs in silently; signOut
// forgets them.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {
	public Task<GoogleSignInAccount> silentSignIn() {
		GoogleSignIn.signedIn = new GoogleSignInAccount();
		return new Task<GoogleSignInAccount>(GoogleSignIn.signedIn);
	}

	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	public void signOut() {
		GoogleSignIn.signedIn = null;
	}
}
