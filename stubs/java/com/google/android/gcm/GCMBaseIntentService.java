// Stand-in for com.google.android.gcm.GCMBaseIntentService of the GCM client library.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/**
 * Takes a REGISTRATION answer: stores the id and calls onRegistered, or calls onError.
 */
public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService() {
        super("GCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Any intent counts as a registration answer; the library dispatches by action.
        handleRegistration(getApplicationContext(), intent);
    }

    void handleRegistration(Context context, Intent intent) {
        String registrationId = intent.getStringExtra("registration_id");
        if (registrationId != null) {
            GCMRegistrar.setRegistrationId(context, registrationId);
            onRegistered(context, registrationId);
        } else {
            onError(context, intent.getStringExtra("error"));
        }
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onError(Context context, String errorId);
}
