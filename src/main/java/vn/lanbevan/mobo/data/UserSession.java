/*
 * One process-wide account record. Persisted values are stored under keys prefixed
 * "mobo_session_", with booleans written as "1" or "0"; appsFlyerUid, manualActiveData,
 * loginOption and the per-run flags live only in memory. clear() resets everything except
 * loginOption and appsFlyerUid, and the device id is not held here at all but read from
 * ModelRequestInfo.
 */
package vn.lanbevan.mobo.data;

import vn.zenvenix.lib.Preference;

/**
 * The logged-in account. Setters change the values in memory; save() writes them through
 * Preference, loadSession() reads them back at start, and the clear methods remove a value from
 * memory and storage at once.
 */
public class UserSession {
	/**
	 * Every stored key gets this prefix; for example, the token is saved as
	 * "mobo_session_access_token".
	 */
	private static final String PREFIX = "mobo_session_";
	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static UserSession instance;

	private String accessToken;
	private String userId;
	private String phone;
	private String accountName;
	private String email;
	private String avatarUrl;
	private String level;
	private String facebookId;
	private String facebookToken;
	private String facebookName;
	private String googleId;
	private String googleToken;
	private String googlePicture;
	/**
	 * appsFlyerUid and manualActiveData are never saved, so each process starts with them null.
	 */
	private String appsFlyerUid;
	private String manualActiveData;
	private boolean active;
	private boolean facebookLinked;
	private boolean googleLogin;
	/**
	 * loginOption and the flags below it are kept in memory only and start false in each process.
	 */
	private boolean loginOption;
	private boolean accountSwitched;
	private boolean tokenRestored;
	private boolean loggedIn;
	private boolean authorized;
	private boolean phoneConfirmed;
	private boolean loginMode;

	public static UserSession getInstance() {
		if (instance == null)
			instance = new UserSession();
		return instance;
	}

	/**
	 * read and write add PREFIX, so callers pass the bare key, such as "phone".
	 */
	private static String read(String key) {
		return Preference.getInstance().get(PREFIX + key);
	}

	private static void write(String key, String value) {
		Preference.getInstance().save(PREFIX + key, value);
	}

	/**
	 * Overwrites every persisted field from storage, so values that were set but not yet saved are
	 * lost; the memory-only fields are left as they are.
	 */
	public void loadSession() {
		accessToken = read("access_token");
		userId = read("user_id");
		phone = read("phone");
		accountName = read("account_name");
		email = read("email");
		avatarUrl = read("avatar_url");
		level = read("level");
		facebookId = read("facebook_id");
		facebookToken = read("facebook_token");
		facebookName = read("facebook_name");
		googleId = read("google_id");
		googleToken = read("google_token");
		googlePicture = read("google_picture");
		// Only the exact string "1" reads as true; "0", null or any other value reads as false.
		active = "1".equals(read("active"));
		facebookLinked = "1".equals(read("facebook_linked"));
		googleLogin = "1".equals(read("google_login"));
	}

	/**
	 * Writes every persisted field on each call, nulls included, passing each value to
	 * Preference.save unchanged.
	 */
	public void save() {
		write("access_token", accessToken);
		write("user_id", userId);
		write("phone", phone);
		write("account_name", accountName);
		write("email", email);
		write("avatar_url", avatarUrl);
		write("level", level);
		write("facebook_id", facebookId);
		write("facebook_token", facebookToken);
		write("facebook_name", facebookName);
		write("google_id", googleId);
		write("google_token", googleToken);
		write("google_picture", googlePicture);
		// Booleans are written as "1" or "0", the form loadSession tests for.
		write("active", active ? "1" : "0");
		write("facebook_linked", facebookLinked ? "1" : "0");
		write("google_login", googleLogin ? "1" : "0");
	}

	/**
	 * Each step touches its own set of fields, so the call order does not change the result.
	 */
	public void clear() {
		clearUserId();
		clearAccessToken();
		clearPhone();
		clearFacebookInfo();
		clearAccount();
		clearSession();
	}

	public void clearUserId() {
		userId = null;
		write("user_id", null);
	}

	public void clearAccessToken() {
		accessToken = null;
		write("access_token", null);
	}

	public void clearPhone() {
		phone = null;
		write("phone", null);
	}

	/**
	 * facebook_linked is written as null rather than "0"; loadSession treats anything but "1" as
	 * false.
	 */
	public void clearFacebookInfo() {
		facebookId = null;
		facebookToken = null;
		facebookName = null;
		facebookLinked = false;
		write("facebook_id", null);
		write("facebook_token", null);
		write("facebook_name", null);
		write("facebook_linked", null);
	}

	/** The account's profile: name, e-mail, avatar, level, activation and Google sign-in. */
	public void clearAccount() {
		accountName = null;
		email = null;
		avatarUrl = null;
		level = null;
		// active and googleLogin are reset here with the profile, while facebookLinked belongs to
		// clearFacebookInfo.
		active = false;
		googleId = null;
		googleToken = null;
		googlePicture = null;
		googleLogin = false;
		write("account_name", null);
		write("email", null);
		write("avatar_url", null);
		write("level", null);
		write("active", null);
		write("google_id", null);
		write("google_token", null);
		write("google_picture", null);
		write("google_login", null);
	}

	/** The flags of the current login run, which are never stored. */
	public void clearSession() {
		manualActiveData = null;
		accountSwitched = false;
		tokenRestored = false;
		loggedIn = false;
		authorized = false;
		phoneConfirmed = false;
		loginMode = false;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getUserId() {
		return userId;
	}

	public String getPhone() {
		return phone;
	}

	/** The device id the server assigned at init (the one every request carries). */
	public String getDeviceId() {
		// The value lives in ModelRequestInfo, so clear() does not change it.
		return ModelRequestInfo.getInstance().getDeviceId();
	}

	public String getFacebookId() {
		return facebookId;
	}

	public String getFacebookName() {
		return facebookName;
	}

	public String getEmail() {
		return email;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public String getAppsFlyerUid() {
		return appsFlyerUid;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getManualActiveData() {
		return manualActiveData;
	}

	public boolean isActive() {
		return active;
	}

	public boolean isFacebookLinked() {
		return facebookLinked;
	}

	/** The init reply's login option: the account logs in without a password. */
	public boolean isHidePassword() {
		return loginOption;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	/**
	 * Stored as accountName, saved under "account_name" and returned by getAccountName.
	 */
	public void setFullname(String fullname) {
		this.accountName = fullname;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public void setFacebookToken(String facebookToken) {
		this.facebookToken = facebookToken;
	}

	public void setFacebookName(String facebookName) {
		this.facebookName = facebookName;
	}

	public void setFacebookId(String facebookId) {
		this.facebookId = facebookId;
	}

	public void setGoogleToken(String googleToken) {
		this.googleToken = googleToken;
	}

	public void setGooglePicture(String googlePicture) {
		this.googlePicture = googlePicture;
	}

	public void setGoogleId(String googleId) {
		this.googleId = googleId;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setAppsflyerInfo(String appsFlyerUid) {
		this.appsFlyerUid = appsFlyerUid;
	}

	/**
	 * Persisted as "active" by save() and reset by clearAccount.
	 */
	public void setActive(boolean active) {
		this.active = active;
	}

	/**
	 * Sets facebookLinked, which isFacebookLinked returns and save() stores as "facebook_linked".
	 */
	public void setFacebookConnected(boolean facebookLinked) {
		this.facebookLinked = facebookLinked;
	}

	/**
	 * This is the value isHidePassword returns; it is never saved.
	 */
	public void setLoginOption(boolean loginOption) {
		this.loginOption = loginOption;
	}

	/**
	 * Persisted as "google_login" by save() and reset by clearAccount.
	 */
	public void setGoogleLogin(boolean googleLogin) {
		this.googleLogin = googleLogin;
	}

	public void setAccountSwitched(boolean accountSwitched) {
		this.accountSwitched = accountSwitched;
	}

	public void setTokenRestored(boolean tokenRestored) {
		this.tokenRestored = tokenRestored;
	}

	public void setLoggedIn(boolean loggedIn) {
		this.loggedIn = loggedIn;
	}

	public void setAuthorized(boolean authorized) {
		this.authorized = authorized;
	}

	public void setPhoneConfirmed(boolean phoneConfirmed) {
		this.phoneConfirmed = phoneConfirmed;
	}

	public void setLoginMode(boolean loginMode) {
		this.loginMode = loginMode;
	}
}
