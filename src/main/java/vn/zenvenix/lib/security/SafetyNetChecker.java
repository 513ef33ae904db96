/*
 * Runs a SafetyNet attestation and reports the outcome to an SNCallback. verify builds a
 * GoogleApiClient and starts connecting, and onConnected then requests attestation with a fresh
 * 32-byte nonce. The nonce is kept in a field so the result handler can compare it with the nonce
 * echoed in the signed response. The callback receives the verdict plus the decoded JWS payload,
 * or false with an error text when the connection fails or is suspended.
 */
package vn.zenvenix.lib.security;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;

import java.io.ByteArrayInputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.zenvenix.lib.SNCallback;

public class SafetyNetChecker implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private GoogleApiClient client;
    /**
     * Nonce of the latest request; isVerified compares the response's nonce against it, so a newer
     * request replaces what a pending result is checked against.
     */
    private byte[] nonce;
    private final SecureRandom random = new SecureRandom();
    private SNCallback callback;
    private Activity activity = null;

    /**
     * Needs a connected client, so it is called from onConnected.
     */
    private void requestAttestation() {
        // Get a random number
        nonce = generateNonce();
        SafetyNet.SafetyNetApi.attest(client, nonce).setResultCallback(new ResultCallback<SafetyNetApi.AttestationResult>() {
           //为了响应异步，可以通过ResultCallback指定attest结果回调函数，必须在onConnected后使用。
            @Override
            public void onResult(SafetyNetApi.AttestationResult attestationResult) {
                handleResult(attestationResult);
            }

            // Success needs both a successful status and a verified JWS; the payload text is
            // passed either way, empty when there is no JWS. Disconnecting here ends the client
            // after one result.
            private void handleResult(SafetyNetApi.AttestationResult result){
                Status status = result.getStatus();
                String jwsResult = result.getJwsResult();
                if(status!=null){
                    callback.callback(status.isSuccess() && isVerified(jwsResult),decodePayload(jwsResult));
                }
                else {
                    callback.callback(false,decodePayload(jwsResult));
                }
                client.disconnect();
            }
        });
    }

    private byte[] generateNonce() {
        byte[] nonce = new byte[32];
        random.nextBytes(nonce);
        return nonce;
    }

    /**
     * A JWS is header.payload.signature; only a three-part string gives output, so "a.b" yields
     * "". The middle part is base64url-decoded and turned into text with the platform default
     * charset.
     */
    private String decodePayload(String jwsResult) {
        String packet = "";
        if (jwsResult == null || "".equals(jwsResult)) {
            return packet;
        }
        String[] tokens = jwsResult.split("\\.");
        if (tokens.length == 3) {
            // JWS segments are base64url encoded
            packet = new String(
                    android.util.Base64.decode(tokens[1], android.util.Base64.URL_SAFE));
        }
        return packet;
    }

    // the JWS counts only when attest.android.com signed it (chain trusted by the system) over our nonce
    private boolean isVerified(String jwsResult) {
        // Any parse, certificate, trust or signature exception gives false, including a null
        // jwsResult or one with fewer than three parts.
        try {
            String[] tokens = jwsResult.split("\\.");
            // The header's x5c array holds the certificate chain as standard base64 DER, leaf
            // first, so chain[0] is the signing certificate.
            JSONArray x5c = new JSONObject(new String(android.util.Base64.decode(tokens[0], android.util.Base64.URL_SAFE)))
                    .getJSONArray("x5c");
            X509Certificate[] chain = new X509Certificate[x5c.length()];
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            for (int i = 0; i < chain.length; i++) {
                chain[i] = (X509Certificate) factory.generateCertificate(
                        new ByteArrayInputStream(android.util.Base64.decode(x5c.getString(i), android.util.Base64.DEFAULT)));
            }
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted CAs;
            // checkServerTrusted throws when the chain does not lead to one of them.
            trust.init((KeyStore) null);
            ((X509TrustManager) trust.getTrustManagers()[0]).checkServerTrusted(chain, "RSA");
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initVerify(chain[0].getPublicKey());
            // The signed input is the header and payload segments exactly as received, joined by a
            // dot.
            signature.update((tokens[0] + "." + tokens[1]).getBytes("UTF-8"));
            // The payload's nonce field is standard base64 and is decoded before the byte-by-byte
            // comparison with the stored nonce.
            byte[] sent = android.util.Base64.decode(
                    new JSONObject(decodePayload(jwsResult)).getString("nonce"), android.util.Base64.DEFAULT);
            // The leaf subject must start with CN=attest.android.com followed by a comma, so any
            // other common name fails.
            return chain[0].getSubjectX500Principal().getName().startsWith("CN=attest.android.com,")
                    && signature.verify(android.util.Base64.decode(tokens[2], android.util.Base64.URL_SAFE))
                    && Arrays.equals(nonce, sent);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Registers this object for both connection and failure callbacks; each verify call replaces
     * the previous client.
     */
    private synchronized void buildClient(Context context) {
        client = (new GoogleApiClient.Builder(context))
                .addApi(SafetyNet.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
    }


    public void verify(
            @NonNull Activity activity,
            SNCallback callback
    ) {
        // connect only starts the connection; the attestation request follows in onConnected.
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
        // Reports false with "error: " prefixed to the connection error message.
        callback.callback(false,"error: "+connectionResult.getErrorMessage());
    }

    @Override
    public void onConnectionSuspended(int i) {
        // A suspension counts as failure; the cause code i is not passed on.
        callback.callback(false,"onConnectionSuspended");
    }
}
