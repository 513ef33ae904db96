/*
 * Checked exception carrying only a message, which getMessage returns unchanged.
 */
package vn.lanbevan.sdk.payment.network;

public class ResponseException extends Exception {

	public ResponseException(String message) {
		super(message);
	}

	@Override
	public String getMessage() {
		return super.getMessage();
	}
}
