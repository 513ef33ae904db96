/*
 * Collects device facts (build id, OS release, display size and coordinates) as strings for Gson
 * under "bd_" keys, and copies the same values into an Android Bundle. Fields start as empty
 * strings, so toBundle called before refresh yields empty values rather than nulls.
 */
package vn.lanbevan.mobo.data;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.google.gson.annotations.SerializedName;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.PhoneInfo;

public class BigDataInfo {

	@SerializedName("bd_version_id")
	private String versionId = "";

	@SerializedName("bd_version_os")
	private String versionOs = "";

	@SerializedName("bd_screen_size")
	private String screenSize = "";

	@SerializedName("bd_longtitude")
	private String longtitude = "";

	@SerializedName("bd_latitude")
	private String latitude = "";

	/**
	 * Reads coordinates from the PhoneInfo singleton and the display from the MoboSDK activity, so
	 * that activity must already be set when this runs.
	 */
	public void refresh() {
		this.longtitude = PhoneInfo.getInstance().getLongitude();
		this.latitude = PhoneInfo.getInstance().getLatitude();

		Display display = ((WindowManager) MoboSDK.getInstance().getActivity()
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		// Joins width and height with a dot, so a 1080 by 1920 display gives "1080.1920".
		this.screenSize = String.format("%d.%d", display.getWidth(), display.getHeight());
		this.versionOs = Build.VERSION.RELEASE;
		this.versionId = Build.ID;
	}

	/**
	 * Bundle keys repeat the SerializedName keys, so the Bundle and JSON forms use identical
	 * names.
	 */
	public Bundle toBundle() {
		Bundle bundle = new Bundle();
		bundle.putString("bd_version_id", this.versionId);
		bundle.putString("bd_version_os", this.versionOs);
		bundle.putString("bd_screen_size", this.screenSize);
		bundle.putString("bd_longtitude", this.longtitude);
		bundle.putString("bd_latitude", this.latitude);

		return bundle;
	}

	@Override
	public String toString() {
		return "BigDataInfo [mVersionId=" + versionId + ", mVersionOS="
				+ versionOs + ", mScreenSize=" + screenSize + ", mLongtitude="
				+ longtitude + ", mLatitude=" + latitude + "]";
	}
}
