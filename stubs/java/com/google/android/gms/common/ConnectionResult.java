// Stand-in for Google Play services' ConnectionResult (play-services-base): the result of a failed connection.
package com.google.android.gms.common;

public final class ConnectionResult {
	public static final int SERVICE_MISSING = 1;

	private final String errorMessage;

	public ConnectionResult(int errorCode, String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
