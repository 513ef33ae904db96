package lib.sdk.tracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

/**
 * * Usage:
 * <p/>
 * <p/>
 * 1. Call {@link #onCreate(Activity)} in {@link Activity#onCreate(Bundle)}
 * method.
 * <p/>
 * <p/>
 * 2. Call {@link #onResume()} in {@link Activity#onResume()} method.
 * <p/>
 * <p/>
 * 3. Call {@link #onPause()} in {@link Activity#onPause()} method.
 * <p/>
 * <p/>
 * 4. Call {@link #onStop()} in {@link Activity#onStop()} method.
 * <p/>
 * <p/>
 * 5. Call {@link #onDestroy()} in {@link Activity#onDestroy()} method.
 * <p/>
 * <p/>
 * 6. Call {@link #init(String, String, String)} in application-wide.
 * <p/>
 * <p/>
 * 7. Call {@link #trackingInstall()} after {@link #onCreate(Activity)}.
 * <p/>
 * <p/>
 * 8. Call {@link #trackingInAppEvent(String, String)} to register in-app events.
 */
public class Tracking {
    public final static String sdkVersion = "1.0.2.3";
    public static final String TAG = "Tracking";
    public final static boolean LOGTest = true;
    /**
     * the game identifier
     */
    public static String sApp = "";
    /**
     * the secret key
     */
    public static String sSecretKey = "";
    /**
     * the private data
     */
    public static String sPData = "";

    static Handler mainHandler = new Handler();

    @SuppressLint("HandlerLeak")
    static Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // after fetch gaid.
                case 0:
                    // what 0: the advertising id is ready, and any stored referrer is attached
                    // before the receiver tracking is sent.
                    instance().receiverBundle.putString("gaid", instance().gaid);
                    if (!(TextUtils.isEmpty(instance().referrer))) {
                        instance().receiverBundle.putString("storeCallback", StringEncoder.encode(instance().referrer));
                    }
                    instance().trackingReceiver(instance().activity);
                    break;
                // setReferrer success.
                case 1:
                    // what 1 with arg1 1: the referrer given to setReferrer is encoded and sent
                    // with the receiver tracking.
                    if (msg.arg1 == 1) {
                        String str = (String) msg.obj;
                        if (!(TextUtils.isEmpty(str))) {
                            instance().receiverBundle.putString("storeCallback", StringEncoder.encode(str));
                        }
                        instance().trackingReceiver(instance().activity);
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };
    String gaid;
    String lastReferrer;
    public String referrer;
    Activity activity;
    Bundle receiverBundle = null;
    Bundle activityBundle = null;
    Bundle inAppBundle = null;
    private String trackingDomain = "";
    private static Tracking sInstance = null;

    private Tracking() {

    }

    private void fetchAdvertisingId() {
        // The application context is captured so the background thread does not hold on to the
        // activity.
        final Context appContext = activity.getApplicationContext();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Must run off the main thread; getAdvertisingInfo throws there.
                    AdvertisingIdClient2.AdvertisingInfo adInfo = AdvertisingIdClient2.getAdvertisingInfo(appContext);
                    gaid = adInfo.getId();
                    // Save gaid to cache.
                    SharedPreferences.Editor editor = appContext.getSharedPreferences("lib.sdk.tk.Tracking",
                        Context.MODE_PRIVATE).edit();
                    editor.putString("GA_ID", gaid);
                    // The id is cached under GA_ID because every sender reads it from preferences
                    // rather than from this field.
                    editor.commit();
                    // Notify the handler that the gaid is ready.
                    Message msg = new Message();
                    msg.what = 0;
                    messageHandler.sendMessage(msg);
                }
                catch (Exception e) {
                    // On failure the install is still tracked, with the cached (or empty) id.
                    e.printStackTrace();
                    messageHandler.sendEmptyMessage(0);
                }
            }
        });
        thread.start();
    }

    private void checkInitialized() {
        // Throws unless onCreate has run, a domain is set, and init has been given a non-empty app
        // and secret key.
        if (activity == null || receiverBundle == null) {
            System.out.println("Please call onCreate()!!!");
            Log.debug("Please call onCreate()!!!");
            throw new RuntimeException();
        }
        if (TextUtils.isEmpty(trackingDomain)) {
            System.out.println("domain empty !!!");
            Log.debug("domain empty, please call setTrackingDomain(string) !!!");
            throw new RuntimeException();
        }
        if (TextUtils.isEmpty(sApp)
            || TextUtils.isEmpty(sSecretKey)) {
            System.out.println("app or secretKey empty !!!");
            Log.debug("app or secretKey empty, please call init(string, string, string) !!!");
            throw new RuntimeException();
        }
    }

    private void flushPendingEvents() {
        if (PendingEventQueue.getInstance().getEvents() != null && PendingEventQueue.getInstance().getEvents().size() > 0) {
            for (int i = 0; i < PendingEventQueue.getInstance().getEvents().size(); i++) {
                switch (PendingEventQueue.getInstance().getEvents().get(i).getId()) {
                    case 1:
                        // Ids match queueEvent callers: 1 is activity, 2 is receiver, and 3 is an
                        // in-app event with its key and extra field.
                        trackingActivity(activity);
                        break;
                    case 2:
                        trackingReceiver(activity.getApplicationContext());
                        break;
                    case 3:
                        trackingInAppEvent(PendingEventQueue.getInstance().getEvents().get(i).getEventKey(),
                            PendingEventQueue.getInstance().getEvents().get(i).getOther());
                        break;
                }
            }
        }
        // The queue is cleared even when replay queues events again, so those new entries are
        // lost.
        PendingEventQueue.getInstance().getEvents().clear();
    }

    private void queueEvent(int id, String eventKey, String other) {
        Log.debug(TAG, "saveInBackground");
        PendingEvent pendingEvent = new PendingEvent();
        pendingEvent.setId(id);
        pendingEvent.setEventKey(eventKey);
        pendingEvent.setOther(other);
        PendingEventQueue.getInstance().getEvents().add(pendingEvent);
    }

    @SuppressWarnings("deprecation")
    private void sendInAppEvent(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences("lib.sdk.tk.Tracking", Context.MODE_PRIVATE);
        String gaidValue = prefs.getString("GA_ID", "");
        // A missing cached id is sent as an empty string.
        inAppBundle.putString("gaid", gaidValue);
        if (!TextUtils.isEmpty(sPData)) {
            inAppBundle.putString("pData", StringEncoder.encode(sPData));
        }
        else {
            inAppBundle.remove("pData");
        }
        TrackingTask trackingTask = new TrackingTask(3);
        trackingTask.setData(instance().inAppBundle);
        trackingTask.execute();
    }

    public static Tracking instance() {
        // Not synchronized; the first call should come from one thread.
        if (sInstance == null) {
            sInstance = new Tracking();
        }
        return sInstance;
    }

    /**
     * Add user parameter to server.
     * 
     * @param key
     *            the parameter name
     * @param value
     *            the parameter value
     */
    public void addParam(String key, String value) {
        TrackingParam p = new TrackingParam(key, value);
        TrackingParamRegistry.getInstance().getParams().add(p);
    }

    public String getDeviceId() {
        checkInitialized();
        return DeviceIdProvider.getDeviceId(activity.getApplicationContext());
    }

    /**
     * Get the tracking id.
     */
    public String getTrackId() {
        checkInitialized();
        return new TrackIdProvider(activity.getApplicationContext()).getTrackId();
    }

    public String getTrackingDomain() {
        return trackingDomain;
    }

    /**
     * Initialize the tracking with unique app id, secret key and private data.
     * 
     * @param app
     *            the app identifier
     * @param secretKey
     *            the secret key
     * @param pdata
     *            the private data
     */
    public void init(String app, String secretKey, String pdata) {
        sApp = app;
        sSecretKey = secretKey;
        sPData = pdata;
    }

    /**
     * Call this on {@link Activity#onCreate(Bundle)} method.
     * 
     * @param activity
     *            the current activity
     */
    public void onCreate(Activity activity) {
        Log.debug("onCreate");
        this.activity = activity;
        // Bundles are built once per process. Later activities only replace the activity
        // reference.
        if (receiverBundle == null) {
            TrackIdProvider trackingIdProvider = new TrackIdProvider(this.activity.getApplicationContext());
            receiverBundle = trackingIdProvider.buildParams(true);
            activityBundle = trackingIdProvider.buildParams(false);
            inAppBundle = new Bundle();
            // In-app events start from a copy of the receiver parameters.
            inAppBundle.putAll(receiverBundle);
        }
    }

    /**
     * Call this on {@link Activity#onDestroy()} method.
     */
    public void onDestroy() {
        Log.debug("onDestroy");
    }

    /**
     * Call this on {@link Activity#onPause()} method.
     */
    public void onPause() {
        Log.debug("onPause");
        // Cancels the delayed activity tracking if the activity pauses within 15 seconds.
        mainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Call this on {@link Activity#onResume()} method.
     */
    public void onResume() {
        Log.debug("onResume");
        if ((!TextUtils.isEmpty(sApp))
            && (!TextUtils.isEmpty(sSecretKey))) {
            // Activity tracking is sent only after 15000 ms of staying resumed, and only when init
            // has set an app and key.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.debug("delay 15s");
                    trackingActivity(activity);
                }
            }, 15000);
        }
    }

    /**
     * Call this on {@link Activity#onStart()} method.
     */
    public void onStart() {
        Log.debug("onStart");
    }

    /**
     * Call this on {@link Activity#onStop()} method.
     */
    public void onStop() {
        Log.debug("onStop");
    }

    /**
     * Set the referrer, if we are in facebook.
     * 
     * @param referrer
     *            the referrer value from facebook
     */
    public void setReferrer(String referrer) {
        Log.debug("FBReferrer=" + referrer);
        // Throws before queuing when not initialized, so this must follow onCreate, init and
        // setTrackingDomain.
        checkInitialized();
        Message msg = new Message();
        msg.what = 1;
        msg.arg1 = 1;
        msg.obj = referrer;
        messageHandler.sendMessage(msg);
    }

    public void setTrackingDomain(String domain) {
        this.trackingDomain = domain;
    }

    /**
     * Send activity tracking to server, or queue it until {@link #onCreate(Activity)} is called.
     * 
     * @param activity
     *            an activity object
     */
    public void trackingActivity(Activity activity) {
        if ((this.activity == null) || (activityBundle == null)) {
            queueEvent(1, "", "");
        }
        else {
            checkInitialized();
            SharedPreferences prefs = this.activity.getApplicationContext().getSharedPreferences("lib.sdk.tk.Tracking",
                Context.MODE_PRIVATE);
            String gaidValue = prefs.getString("GA_ID", "");
            activityBundle.putString("gaid", gaidValue);

            TrackingTask trackingTask = new TrackingTask(2);
            trackingTask.setData(instance().activityBundle);
            trackingTask.execute();
        }
    }

    /**
     * Send in-app event to server.
     * 
     * @param eventKey
     *            the event name
     * @param other
     *            the other additional field
     */
    public void trackingInAppEvent(String eventKey, String other) {
        // Missing setup queues the event instead of throwing; the queue is replayed by
        // trackingInstall.
        if ((activity == null) || (inAppBundle == null) || TextUtils.isEmpty(trackingDomain) || (TextUtils.isEmpty(sApp))
            || (TextUtils.isEmpty(sSecretKey))) {
            queueEvent(3, eventKey, other);
        }
        else {
            checkInitialized();
            if (TextUtils.isEmpty(eventKey)) {
                System.out.println("eventKey empty !!!");
                Log.debug("eventKey empty !!!");
                // An empty event key with full setup throws instead of being sent.
                throw new RuntimeException();
            }
            if (!TextUtils.isEmpty(other)) {
                inAppBundle.putString("other", StringEncoder.encode(other));
            }
            else {
                // Removing "other" keeps a value from an earlier event from being sent again.
                inAppBundle.remove("other");
            }
            inAppBundle.putString("eventKey", eventKey);
            sendInAppEvent(activity);
        }
    }

    /**
     * Send install detection to server.
     */
    public void trackingInstall() {
        checkInitialized();
        // Queued events are replayed before the advertising id fetch, so they carry only the
        // cached id, which may be empty.
        flushPendingEvents();
        fetchAdvertisingId();
    }

    /**
     * Send receiver tracking to server, or queue it until {@link #onCreate(Activity)} is called.
     * 
     * @param context
     *            context object.
     */
    public void trackingReceiver(Context context) {
        if ((activity == null) || (receiverBundle == null)) {
            queueEvent(2, "", "");
        }
        else {
            checkInitialized();
            SharedPreferences prefs = context.getSharedPreferences("lib.sdk.tk.Tracking", Context.MODE_PRIVATE);
            String gaidValue = prefs.getString("GA_ID", "");
            receiverBundle.putString("gaid", gaidValue);
            TrackingTask trackingTask = new TrackingTask(1);
            trackingTask.setData(instance().receiverBundle);
            trackingTask.execute();
        }
    }
}
