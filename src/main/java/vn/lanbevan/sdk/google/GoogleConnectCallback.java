/*
 * Receives connect's result; ConnectionManager passes its GoogleSignInClient here.
 */
package vn.lanbevan.sdk.google;

public interface GoogleConnectCallback {
	void onResult(Object result);
}
