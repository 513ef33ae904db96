/*
 * Holds shared on/off settings for remind, event, notify and me-button. The event and me-button
 * getters return true whenever the stored "mdkchannel" preference parses as true. Otherwise each
 * getter returns the field set by its setter or parsed by Gson.
 */
package vn.lanbevan.mobo.data;

import com.google.gson.annotations.SerializedName;

import vn.lanbevan.mobo.util.PrefsStore;

public class ModelSettings {

	private static ModelSettings instance = null;

	@SerializedName("remind")
	private boolean remind = true;

	@SerializedName("event")
	private boolean event = true;

	/**
	 * Has no SerializedName, so Gson uses the Java name "notifyEnabled" as its key.
	 */
	private boolean notifyEnabled = true;

	@SerializedName("me_button")
	private boolean meButton = false;

	private ModelSettings() {
		meButton = false;
	}

	/**
	 * Boolean.parseBoolean returns true only for "true" in any letter case; null and other text
	 * give false. Any exception from PrefsStore is swallowed, which also gives false.
	 */
	private Boolean isMdkChannel() {
		Boolean isMdk = false;

		try {
			isMdk = Boolean.parseBoolean(PrefsStore.getStringPref("mdkchannel"));
		} catch (Exception e) {
		}

		return isMdk;
	}

	/**
	 * For example, mdkchannel "TRUE" with a false flag returns true, while mdkchannel "yes"
	 * returns the flag unchanged. The preference is read again on every call.
	 */
	private boolean resolveFlag(Boolean mFlag) {
		return isMdkChannel() ? true : mFlag;
	}

	public static ModelSettings getInstance() {
		if (instance == null) {
			instance = new ModelSettings();
		}

		return instance;
	}

	public void setRemind(boolean remind) {
		this.remind = remind;
	}

	public void setMeButton(boolean meButton) {
		this.meButton = meButton;
	}

	public void setEvent(boolean event) {
		this.event = event;
	}

	/**
	 * Not routed through resolveFlag, so the mdkchannel override does not apply here.
	 */
	public boolean isRemind() {
		return remind;
	}

	public boolean isMeButtonEnabled() {
		return resolveFlag(this.meButton);
	}

	public boolean isEventEnabled() {
		return resolveFlag(this.event);
	}
}
