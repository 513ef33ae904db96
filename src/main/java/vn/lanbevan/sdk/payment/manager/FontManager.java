/*
 * Lazily created singleton that stores an OnSdkNotify callback for later retrieval by any caller;
 * getInstance creates the instance on first use without locking.
 */
package vn.lanbevan.sdk.payment.manager;

import android.graphics.Typeface;

import vn.zenvenix.lib.OnSdkNotify;

public class FontManager {
	private static FontManager instance = null;

	private Typeface typeface = null;
	private OnSdkNotify onSdkNotify = null;

	private FontManager() {
	}

	public static FontManager getInstance() {
		if (instance == null) {
			instance = new FontManager();
		}
		return instance;
	}

	public void setSdkNotify(OnSdkNotify onNotify) {
		this.onSdkNotify = onNotify;
	}

	public Typeface getTypeface() {
		return typeface;
	}

	public OnSdkNotify getSdkNotify() {
		return onSdkNotify;
	}

}
