package vn.lanbevan.mobo.view;

/**
 * The host's side of the login: told when an account has logged in and when it has logged out.
 */
public interface OnLoginListener {
	/**
	 * Receives the id of the account that has just logged in.
	 */
	void onLoginListener(String userId);

	void onLogoutListener();
}
