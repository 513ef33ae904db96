/*
 * Wraps the Facebook LoginManager in static methods. login creates a fresh CallbackManager, starts
 * login with read permissions from the "facebook_permissions" string resource, and registers the
 * caller's callback. The host activity must forward results through onActivityResult for that
 * callback to run. Only one CallbackManager is kept, so each login replaces the previous one.
 */
package vn.lanbevan.mobo.facebook;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import vn.lanbevan.mobo.sdk.MoboSDK;
import vn.lanbevan.mobo.util.ResourceHelper;

public class FacebookLoginHelper {


	/**
	 * Shared by login and onActivityResult, and null until the first login.
	 */
	private static CallbackManager callbackManager;

    public static void login(Activity activity, FacebookCallback<LoginResult> callback) {
        callbackManager = CallbackManager.Factory.create();
        List<String> listPermissions = null;
        // Reads the resource through the MoboSDK activity, not the activity argument. The value is
        // a comma-separated list, so "public_profile,email" yields two permissions; spaces around
        // commas are kept.
        String permissions = MoboSDK.getInstance().getActivity().getResources().getString(ResourceHelper.getStringId("facebook_permissions"));
        // Arrays.asList never returns null, so the else branch runs when the text is null or "",
        // or when split yields no elements, as with ",".
        if (!TextUtils.isEmpty(permissions) && ((listPermissions = Arrays.asList(permissions.split(","))) != null && listPermissions.size() > 0))
            LoginManager.getInstance().logInWithReadPermissions(activity, listPermissions);
        else
            LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList(""));
        // Registered on the new CallbackManager just created, which onActivityResult later uses to
        // deliver the result.
        LoginManager.getInstance().registerCallback(callbackManager, callback);
    }

    /**
     * Leaves the stored callbackManager in place.
     */
    public static void logout() {
        LoginManager.getInstance().logOut();
    }

    /**
     * Must be forwarded from the host activity; results with other request codes, and any result
     * before the first login, are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null && requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode())
            callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
