// Stand-in for Play services' GoogleSignInAccount: the one stand-in Google user.
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

public class GoogleSignInAccount {
	public String getId() {
		return "100000000000000000001";
	}

	public String getIdToken() {
		return "standin-google-id-token";
	}

	public Uri getPhotoUrl() {
		return Uri.parse("http://127.0.0.1:18080/media/google-user.png");
	}
}
