// Stand-in for Google Play services' SafetyNet (play-services-safetynet): without Play services an
// attestation answers a failed status and no JWS.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

public final class SafetyNet {
	public static final Api API = new Api();

	public static final SafetyNetApi SafetyNetApi = new SafetyNetApi() {
		@Override
		public PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce) {
			// Client and nonce are ignored, and the callback runs at once on the thread calling
			// setResultCallback.
			return new PendingResult<AttestationResult>() {
				@Override
				public void setResultCallback(ResultCallback<? super AttestationResult> callback) {
					callback.onResult(new AttestationResult() {
						@Override
						public Status getStatus() {
							return new Status(ConnectionResult.SERVICE_MISSING);
						}

						@Override
						public String getJwsResult() {
							return null;
						}
					});
				}
			};
		}
	};

	private SafetyNet() {
	}
}
