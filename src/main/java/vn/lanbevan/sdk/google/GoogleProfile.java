package vn.lanbevan.sdk.google;

/**
 * The signed-in Google account's id and picture URL.
 */
public class GoogleProfile {
	public String id;
	/**
	 * null when the account has no photo URL.
	 */
	public String picture;
}
