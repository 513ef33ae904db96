/*
 * Holds install and build settings read once when the single instance is built: the install
 * channel from shared preferences, falling back to the channel in META-INF/config.properties, the
 * graph domain, the app version name, a language code and the app name. getInstance builds it on
 * first use, and later calls ignore their context argument. Building it reads the SDK's current
 * activity and GuiManager2's language, so both must be ready before the first getInstance call.
 */
package vn.lanbevan.mobo.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.io.InputStream;
import java.util.Properties;

import vn.lanbevan.mobo.common.Logger2;
import vn.lanbevan.mobo.sdk.MoboSDK;

public class SdkProperties {
	/**
	 * Shared by loadProperties and getConfigChannel; each load adds to or overwrites the same
	 * entries.
	 */
	final Properties properties = new Properties();

	private String appName = "";
	private String channel = "";
	/**
	 * Filled lazily by getConfigChannel; while it stays empty the file is read again on the next
	 * call.
	 */
	private String cachedConfigChannel = "";
	private String graphDomain = "";
	private String versionName = "";
	private String language = "";
	private String configChannel = "";
	Context context;
	
	static SdkProperties instance;
	
	private SdkProperties(Context context) {
		this.context = context;
		loadProperties();
	}

	private void loadProperties() {
		Logger2.getInstance().debug("MoboSdkProperties", "load properties");

		// A ClassCastException here means the key holds a non-string value; the channel then
		// starts empty and takes the config value below.
		SharedPreferences prefs = this.context.getSharedPreferences("MESDK_InstallPrefrences", Context.MODE_PRIVATE);
		try {
			channel = prefs.getString("utm_source", "");
			Logger2.getInstance().debug("MoboSdkProperties", "sChannel = " + channel);
		} catch (java.lang.ClassCastException ccex) {
			channel = "";
			Logger2.getInstance().debug("MoboSdkProperties", "Exception = " + ccex.getMessage());
		}

		try {
			InputStream in = this.getClass().getClassLoader().getResourceAsStream("META-INF/config.properties");
			if (in != null) {
				try {
					properties.load(in);
				} finally {
					in.close();
				}
				this.configChannel = properties.getProperty("channel", "");
				this.graphDomain = properties.getProperty("graphDomain", "");
			} else {
				this.configChannel = "";
			}

			// A channel from the preferences wins; the file's channel is used only when the
			// preference is empty or missing.
			if(TextUtils.isEmpty(channel)) {
				channel = configChannel;
			}
		} catch (Exception e) {
			this.configChannel = "";
			e.printStackTrace();
		}

		Activity activity = MoboSDK.getInstance().getActivity();
		try {
			this.versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			
			Logger2.getInstance().error("MoboSdkProperties", "loadProperties Error: " + e.getMessage());
			
		}
		// Codes 0 and 1 map to vi and en; any other code leaves the language empty.
		int codeLanguage = GuiManager2.getInstance().getLanguageCode();
		if(codeLanguage==0){
			this.language = "vi";
		} else if (codeLanguage==1){
			this.language = "en";
		}
		this.appName = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("mobosdk_app"));
	}

	public static SdkProperties getInstance(Context context) {
		if(instance==null) instance = new SdkProperties(context);
		return instance;
	}

	/**
	 * Changes only this instance's value; the stored preference is left untouched.
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Unlike getChannelCfg, which returns the value read at construction, this reads the file
	 * again on first use; if the resource is absent, load throws and the result stays empty.
	 */
	public String getConfigChannel() {
		if (TextUtils.isEmpty(this.cachedConfigChannel)) {
			try {
				InputStream in = this.getClass().getClassLoader().getResourceAsStream("META-INF/config.properties");
				try {
					properties.load(in);
				} finally {
					if (in != null) {
						in.close();
					}
				}
				this.cachedConfigChannel = properties.getProperty("channel", "");

			} catch (final Exception e) {
				this.cachedConfigChannel = "";
			}
		}
		return this.cachedConfigChannel;
	}

	public String getChannel() {
		return this.channel;
	}

	public String getVersionName() {
		return this.versionName;
	}

	public String getLanguage() {
		return this.language;
	}
	
	public String getAppName() {
		return this.appName;
	}

	public String getGraphDomain()
	{
		return this.graphDomain;
	}
	
	public String getChannelCfg()
	{
		return this.configChannel;
	}
}
