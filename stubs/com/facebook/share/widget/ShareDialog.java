// Stand-in for the Facebook SDK's ShareDialog: shows link content in a framework dialog; Post/Cancel reach the CallbackManager as a share result.
package com.facebook.share.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public class ShareDialog {
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;
    private CallbackManager callbackManager;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        // Only link content counts as showable here; the real SDK also shows photo, video and
        // other content types.
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_CANCELED)
                        callback.onCancel();
                    else if (data == null || data.getStringExtra(EXTRA_POST_ID) == null)
                        callback.onError(new FacebookException("Share failed: no post id in the result"));
                    else
                        callback.onSuccess(new Sharer.Result(data.getStringExtra(EXTRA_POST_ID)));
                    return true;
                });
    }

    public void show(ShareLinkContent content) {
        String text = (content.getQuote() == null ? "" : content.getQuote() + "\n")
                + (content.getContentUrl() == null ? "" : content.getContentUrl().toString());
        new AlertDialog.Builder(activity)
                .setTitle("Share on Facebook")
                .setMessage(text)
                .setPositiveButton("Post", (d, w) -> result(Activity.RESULT_OK,
                        new Intent().putExtra(EXTRA_POST_ID, UUID.randomUUID().toString())))
                .setNegativeButton("Cancel", (d, w) -> d.cancel())
                .setOnCancelListener(d -> result(Activity.RESULT_CANCELED, null))
                .show();
    }

    private void result(int resultCode, Intent data) {
        if (callbackManager != null)
            callbackManager.onActivityResult(CallbackManagerImpl.SHARE_REQUEST_CODE, resultCode, data);
    }
}
