/*
 * Receives the body, exception and status code of a finished HttpRequestTask.
 */
package vn.lanbevan.sdk.payment.network;

public interface ResponseCallback {
	public void onTaskCompleted(String response, Exception error, int errorCode);
}
