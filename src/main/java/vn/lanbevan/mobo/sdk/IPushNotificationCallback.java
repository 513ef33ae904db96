/*
 * Callback for a push registration: the id on success, error data otherwise.
 */
package vn.lanbevan.mobo.sdk;

public interface IPushNotificationCallback {
	void onOK(String regId);

	void onFail(Object data);
}
