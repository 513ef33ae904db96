// Stand-in for the Google Play in-app billing helper (IabHelper of the Play billing sample code).
package com.me.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

/**
 * Setup and inventory queries succeed with nothing owned; a purchase answers "user cancelled"
 * unless a test sets purchaseSucceeds. Callbacks are posted on the main thread.
 */
public class IabHelper {
    /** Set by a test to make the next purchases succeed. */
    public static boolean purchaseSucceeds = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept per helper, so a new IabHelper owns nothing, whereas Play keeps purchases across
     * sessions.
     */
    private final Inventory owned = new Inventory();
    private final Context context;
    private boolean disposed = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The key is ignored, so no purchase signature is checked.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
        context = ctx.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable, String tag) {
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
            }
        });
    }

    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), owned.copy());
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnIabPurchaseFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!purchaseSucceeds) {
                    listener.onIabPurchaseFinished(new IabResult(-1005, "User canceled."), null);
                    return;
                }
                Purchase purchase = new Purchase(sku, context.getPackageName());
                owned.addPurchase(purchase);
                listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
            }
        });
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                owned.erasePurchase(purchase.mSku);
                listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.mSku));
            }
        });
    }

    /**
     * Always false, because purchase results never pass through here; launchPurchaseFlow answers
     * its listener directly.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable task) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // After dispose, queued callbacks are dropped silently, whereas the sample helper
                // throws when a disposed helper is used.
                if (!disposed) {
                    task.run();
                }
            }
        });
    }
}
