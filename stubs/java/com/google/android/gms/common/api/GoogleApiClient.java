// Stand-in for Google Play services' GoogleApiClient (play-services-base): as on a device without
// Play services, connect() always fails; the failure is reported later on the main thread.
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {

	public interface ConnectionCallbacks {
		void onConnected(Bundle bundle);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		/**
		 * The api is ignored.
		 */
		public Builder addApi(Api api) {
			return this;
		}

		/**
		 * Callbacks are dropped, so onConnected is never called.
		 */
		public Builder addConnectionCallbacks(ConnectionCallbacks callback) {
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	private final List<OnConnectionFailedListener> failedListeners;

	private GoogleApiClient(Builder builder) {
		this.failedListeners = new ArrayList<OnConnectionFailedListener>(builder.failedListeners);
	}

	public void connect() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				ConnectionResult result = new ConnectionResult(ConnectionResult.SERVICE_MISSING,
						"Google Play services is missing");
				for (OnConnectionFailedListener listener : failedListeners) {
					listener.onConnectionFailed(result);
				}
			}
		});
	}

	/**
	 * Does nothing, because a connection never opens.
	 */
	public void disconnect() {
	}
}
