// Stand-in for com.facebook.share.widget.ShareDialog of the Facebook SDK 4.x.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * The stand-in user posts what is shown: the result comes back through the host activity's
 * onActivityResult (request code Share), and the registered callback gets a post id.
 */
public class ShareDialog {
    private static int postCount = 0;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true whatever the content type, whereas the SDK checks whether a dialog can be shown
     * for that type.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void show(ShareLinkContent content) {
        Log.d("ShareDialog", "show " + content);
        postCount++;
        // No dialog opens: success is delivered at once, with post ids standin_post_1,
        // standin_post_2 and so on.
        CallbackManagerImpl.deliverResult(activity, CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(),
                Activity.RESULT_OK, new Intent().putExtra("post_id", "standin_post_" + postCount));
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), new CallbackManagerImpl.Callback() {
                    @Override
                    public boolean onActivityResult(int resultCode, Intent data) {
                        if (resultCode == Activity.RESULT_OK)
                            callback.onSuccess(new Sharer.Result(data.getStringExtra("post_id")));
                        else
                            callback.onCancel();
                        return true;
                    }
                });
    }
}
