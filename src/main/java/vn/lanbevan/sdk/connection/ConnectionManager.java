/*
 * Keeps the signed-in Google account for the login screen and turns sign-in results into
 * GoogleLoginCallback calls. Every method reaches Google through one lazily built client that asks
 * for the email. signIn stores its callback, then either answers at once from a silent sign-in or
 * opens the account picker; the host activity must forward onActivityResult here for the picker
 * path to finish. getAccessToken and getProfile read the account field, so they give null until
 * connect or a sign-in sets it, and again after disconnect or signOut.
 */
package vn.lanbevan.sdk.connection;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.sdk.google.GoogleConnectCallback;
import vn.lanbevan.sdk.google.GoogleLoginCallback;
import vn.lanbevan.sdk.google.GoogleProfile;

/**
 * Google sign-in for the login screen. signIn tries a silent sign-in first and falls back to the
 * account picker, whose result comes back through onActivityResult.
 */
public class ConnectionManager {
	/**
	 * Ties the picker's result back to signIn; results with any other request code are ignored.
	 */
	private static final int RC_SIGN_IN = 9001;

	private final Activity activity;
	private GoogleSignInClient client;
	private GoogleSignInAccount account;
	private GoogleLoginCallback loginCallback;

	public ConnectionManager(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Built on first use and reused afterwards, so the options are fixed for the life of this
	 * object.
	 */
	private GoogleSignInClient getClient() {
		if (client == null) {
			GoogleSignInOptions options = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
					.requestEmail().build();
			client = GoogleSignIn.getClient(activity, options);
		}
		return client;
	}

	/** Restores the account signed in earlier, if any. */
	public void connect() {
		account = GoogleSignIn.getLastSignedInAccount(activity);
	}

	public void connect(GoogleConnectCallback callback) {
		connect();
		callback.onResult(getClient());
	}

	/**
	 * Clears only the local account; signOut below also signs the client out.
	 */
	public void disconnect() {
		account = null;
	}

	public void signOut() {
		account = null;
		getClient().signOut();
	}

	public void signIn(final GoogleLoginCallback callback) {
		loginCallback = callback;
		getClient().silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
			@Override
			public void onComplete(Task<GoogleSignInAccount> task) {
				if (task.isSuccessful()) {
					onSignInResult(task);
				} else {
					activity.startActivityForResult(getClient().getSignInIntent(), RC_SIGN_IN);
				}
			}
		});
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a pending loginCallback the result is dropped, so a second delivery does
		// nothing.
		if (requestCode == RC_SIGN_IN && loginCallback != null) {
			onSignInResult(GoogleSignIn.getSignedInAccountFromIntent(data));
		}
	}

	private void onSignInResult(Task<GoogleSignInAccount> task) {
		// The callback is taken and cleared before it runs, so each signIn is answered at most
		// once.
		GoogleLoginCallback callback = loginCallback;
		loginCallback = null;
		if (task.isSuccessful()) {
			account = task.getResult();
			callback.onSucceed(account);
		} else {
			Logger2.getInstance().error("ConnectionManager", "Google sign-in failed");
			callback.onFail(null);
		}
	}

	public String getAccessToken() {
		return account == null ? null : account.getIdToken();
	}

	/**
	 * Null whenever no account is held; a missing photo gives a null picture rather than an
	 * exception.
	 */
	public GoogleProfile getProfile() {
		if (account == null)
			return null;
		GoogleProfile profile = new GoogleProfile();
		profile.id = account.getId();
		profile.picture = account.getPhotoUrl() == null ? null : account.getPhotoUrl().toString();
		return profile;
	}
}
