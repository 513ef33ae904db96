package vn.zenvenix.lib.security;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.x;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;

import java.security.SecureRandom;

import vn.zenvenix.lib.SNCallback;

public class SafetyNetChecker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient client;
    private byte[] nonce;
    private final SecureRandom random = new SecureRandom();
    private SNCallback callback;
    private Activity activity = null;

    private void requestAttestation() {
        // Get a random number
        nonce = generateNonce();
        SafetyNet.SafetyNetApi.attest(client, nonce).setResultCallback(new ResultCallback<SafetyNetApi.AttestationResult>() {
           //为了响应异步，可以通过ResultCallback指定attest结果回调函数，必须在onConnected后使用。
            @Override
            public void onResult(SafetyNetApi.AttestationResult attestationResult) {
                handleResult(attestationResult);
            }

            private void handleResult(SafetyNetApi.AttestationResult result){
                Status status = result.getStatus();
                String jwsResult = result.getJwsResult();
                if(status!=null){
                    callback.callback(status.isSuccess(),decodePayload(jwsResult));
                }
                else {
                    callback.callback(false,decodePayload(jwsResult));
                }
            }
        });
    }

    private byte[] generateNonce() {
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        return nonce;
    }

    private String decodePayload(String jwsResult) {
        String packet = "";
        if (jwsResult == null || "".equals(jwsResult)) {
            return packet;
        }
        String[] tokens = jwsResult.split("\\.");
        if (tokens.length == 3) {
            // JWS segments are base64url encoded
            String payloadString = new String(
                    android.util.Base64.decode(tokens[1], android.util.Base64.URL_SAFE));
            packet = payloadString;
        }
        return packet;
    }

    private synchronized void buildClient(Context context) {
        client = (new GoogleApiClient.Builder(context))
                .addApi(SafetyNet.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }


    public void verify(
            @x Activity activity,
            SNCallback callback
    ) {
        this.buildClient(activity);
        //      client在onConnected()之前不可用
        client.connect();
        this.callback = callback;
        this.activity = activity;
    }

    @Override
    public void onConnected(Bundle bundle) {
        requestAttestation();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        callback.callback(false,"error: "+connectionResult.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int i) {
        callback.callback(false,"onConnectionSuspended");
    }
}
