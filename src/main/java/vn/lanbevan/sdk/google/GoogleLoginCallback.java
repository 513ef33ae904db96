/*
 * Sign-in outcome: ConnectionManager passes the account on success and null on failure.
 */
package vn.lanbevan.sdk.google;

public interface GoogleLoginCallback {
	void onSucceed(Object result);

	void onFail(Object error);
}
