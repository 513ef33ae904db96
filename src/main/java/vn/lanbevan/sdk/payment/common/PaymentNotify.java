/*
 * Single-method listener for a string result, passed on to web view dialogs.
 */
package vn.lanbevan.sdk.payment.common;

public interface PaymentNotify {

	public void callback(String data);
}
