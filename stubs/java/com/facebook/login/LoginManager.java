// Stand-in for com.facebook.login.LoginManager of the Facebook SDK 4.x.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

/**
 * A stand-in user signs in: the login result comes back through the host activity's
 * onActivityResult (request code Login), and the registered callback gets the user's token.
 */
public class LoginManager {
    private static final String TAG = "LoginManager";
    public static final String USER_ID = "100000000000001";
    public static final String USER_NAME = "Stand-in User";
    public static final String TOKEN = "fb-standin-token-" + USER_ID;

    private static LoginManager instance;

    public static LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Log.d(TAG, "logInWithReadPermissions " + permissions);
        // Starts no login UI, unlike the Facebook SDK: a fixed OK result carrying TOKEN is posted
        // straight back under the Login request code.
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                Activity.RESULT_OK, new Intent().putExtra("access_token", TOKEN));
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(), new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK)
                            callback.onSuccess(new LoginResult(
                                    new AccessToken(data.getStringExtra("access_token"), USER_ID, USER_NAME)));
                        else
                            callback.onCancel();
                        return true;
                    }
                });
    }

    public void logOut() {
        // Only logs; the Facebook SDK also clears the current access token and profile.
        Log.d(TAG, "logOut");
    }
}
