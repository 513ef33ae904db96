// Stand-in for com.facebook.applinks.AppLinkData of the Facebook SDK 4.x.
package com.facebook.applinks;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * The install came from no Facebook ad: the deferred app link is always null.
 */
public class AppLinkData {
    private final Bundle argumentBundle = new Bundle();

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, final CompletionHandler completionHandler) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Facebook's asks its servers for the link; this answer is fixed.
                completionHandler.onDeferredAppLinkDataFetched(null);
            }
        });
    }

    public Bundle getArgumentBundle() {
        return argumentBundle;
    }
}
