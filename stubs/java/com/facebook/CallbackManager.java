// Stand-in for com.facebook.CallbackManager of the Facebook SDK 4.x.
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

/**
 * The host activity forwards its onActivityResult here; the callback registered for the request
 * code gets the result.
 */
public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
