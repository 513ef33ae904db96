// Stand-in for com.google.android.gcm.GCMRegistrar of the GCM client library.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.Arrays;

/**
 * The device supports GCM. register answers on the main thread: the app's GCMBaseIntentService
 * (the one the manifest declares) gets the registration id "standin-reg-" + sender id through
 * onRegistered, or onError("INVALID_SENDER") without a sender id.
 */
public final class GCMRegistrar {
    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "com.google.android.gcm";
    private static final String PROPERTY_REG_ID = "regId";

    /**
     * Only logs, whereas the library throws when the device does not support GCM.
     */
    public static void checkDevice(Context context) {
        Log.d(TAG, "checkDevice");
    }

    /**
     * Only logs, whereas the library throws when the manifest lacks what GCM needs.
     */
    public static void checkManifest(Context context) {
        Log.d(TAG, "checkManifest");
    }

    public static String getRegistrationId(Context context) {
        return prefs(context).getString(PROPERTY_REG_ID, "");
    }

    public static void register(Context context, final String... senderIds) {
        Log.d(TAG, "register " + Arrays.toString(senderIds));
        final Context appContext = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Intent answer = new Intent("com.google.android.c2dm.intent.REGISTRATION");
                if (senderIds.length == 0 || TextUtils.isEmpty(senderIds[0]))
                    answer.putExtra("error", "INVALID_SENDER");
                else
                    answer.putExtra("registration_id", "standin-reg-" + senderIds[0]);
                // The service class is built by reflection and called directly, never started by
                // the system; with none declared, the answer is dropped.
                GCMBaseIntentService service = appService(appContext);
                if (service != null)
                    service.handleRegistration(appContext, answer);
            }
        });
    }

    static void setRegistrationId(Context context, String registrationId) {
        prefs(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    private static GCMBaseIntentService appService(Context context) {
        ServiceInfo[] services = null;
        try {
            services = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SERVICES).services;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "no package info", e);
        }
        if (services != null) {
            for (ServiceInfo service : services) {
                try {
                    Class<?> cls = Class.forName(service.name, false, GCMRegistrar.class.getClassLoader());
                    if (GCMBaseIntentService.class.isAssignableFrom(cls))
                        return (GCMBaseIntentService) cls.getDeclaredConstructor().newInstance();
                } catch (ReflectiveOperationException e) {
                    Log.w(TAG, "cannot load service " + service.name);
                }
            }
        }
        Log.w(TAG, "no GCMBaseIntentService declared in the manifest");
        return null;
    }
}
