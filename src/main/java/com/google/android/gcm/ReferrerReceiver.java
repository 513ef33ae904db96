/*
 * Handles the install-referrer broadcast. It forwards the intent to AppsFlyer, the analytics
 * campaign receiver and a second referrer receiver, and then decodes the referrer query itself.
 * The full referrer goes to ApiClient, and the utm_source and utm_medium values are stored in
 * private preferences. The source is also passed to MoboSDK as the channel.
 */
package com.google.android.gcm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;

import java.net.URLDecoder;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ApiClient;

public class ReferrerReceiver extends BroadcastReceiver {
	String url = null;
	public static final String INSTALL_PREFERENCE = "MESDK_InstallPrefrences";
	
	public static final String utm_source_key = "utm_source";
	public static final String utm_medium_key = "utm_medium";
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
		// compareTo returning zero means the action equals the install-referrer action; every
		// other broadcast is ignored.
		if (intent.getAction().compareTo("com.android.vending.INSTALL_REFERRER") == 0) {
			Log.d("ReferrerReceiver", "onReceive");
			try {
				new AppsFlyerLib().onReceive(context, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Both receivers share one try, so if the campaign receiver throws, the second
			// receiver is never called.
			try {
				new com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent);

				new lib.sdk.tk.ReferrerReceiver().onReceive(context, intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			String channel = "";
			String referrer = "";

			try {
				if (intent.hasExtra("referrer")) {
					// The extra is decoded once as a whole, and each key and value again below;
					// for example "utm_source%3Dfb%26utm_medium%3Dads" becomes
					// "utm_source=fb&utm_medium=ads", giving source "fb" and medium "ads".
					referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");
					Log.w("ReferrerReceiver", referrer);
					ApiClient.getInstance().updateReferrer(referrer, null);
					
					for (String item : referrer.split("&")) {
						String[] itm = item.split("=");
						// Pairs with no "=" or an empty value split to a single element and are
						// skipped; for "a=b=c" only "b" is taken as the value.
						if (itm!=null && itm.length>=2) {
							String key = URLDecoder.decode(itm[0],"UTF-8");
							String value = URLDecoder.decode(itm[1], "UTF-8");
							Log.d("ReferrerReceiver", key + " = " + value);
							if (utm_source_key.equals(key)) {
								SharedPreferences prefs = context.getSharedPreferences(INSTALL_PREFERENCE,
										Activity.MODE_PRIVATE);
								// A repeated utm_source overwrites the stored value and calls
								// updateChannel again; commit writes synchronously before the
								// channel update.
								prefs.edit().putString(utm_source_key, value).commit();
								channel = value;
								MoboSDK.getInstance().updateChannel(channel, referrer);
							}else if(utm_medium_key.equals(key)){
								SharedPreferences prefs = context.getSharedPreferences(INSTALL_PREFERENCE,
										Activity.MODE_PRIVATE);
								prefs.edit().putString(utm_medium_key, value).commit();
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
