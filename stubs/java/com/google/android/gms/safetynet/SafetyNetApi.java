// Stand-in for Google Play services' SafetyNetApi (play-services-safetynet).
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

/**
 * Of the SDK's calls, only attest is declared.
 */
public interface SafetyNetApi {

	interface AttestationResult extends Result {
		String getJwsResult();
	}

	PendingResult<AttestationResult> attest(GoogleApiClient client, byte[] nonce);
}
