// Stand-in for Google Play services' AdvertisingIdClient (play-services-ads-identifier): as on a
// device without Play services, the lookup fails.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.util.Log;

import java.io.IOException;

public class AdvertisingIdClient {

	public static final class Info {
		private final String id;

		public Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	public static Info getAdvertisingIdInfo(Context context) throws IOException {
		Log.d("AdvertisingIdClient", "getAdvertisingIdInfo: Google Play services not available");
		throw new IOException("Google Play services not available");
	}
}
