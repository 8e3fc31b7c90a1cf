// Stand-in for Google Sign-In's GoogleSignIn: no account until a sign-in result carries one; the last one is kept in the app's storage.
package com.google.android.gms.auth.api.signin;

import android.app.ActivityThread;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public final class GoogleSignIn {
    /** Action of the sign-in screen's intent. */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.SIGN_IN";
    /** In the sign-in intent: what is asked for. */
    public static final String EXTRA_REQUEST_ID = "com.google.android.gms.auth.api.signin.REQUEST_ID";
    public static final String EXTRA_REQUEST_PROFILE = "com.google.android.gms.auth.api.signin.REQUEST_PROFILE";
    /** In the result intent: the account (EXTRA_ID required) or a failure's GoogleSignInStatusCodes code. */
    public static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.ID";
    public static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.DISPLAY_NAME";
    public static final String EXTRA_PHOTO_URL = "com.google.android.gms.auth.api.signin.PHOTO_URL";
    public static final String EXTRA_STATUS_CODE = "com.google.android.gms.auth.api.signin.STATUS_CODE";

    private static final String PREFS = "google_signin";

    private GoogleSignIn() {
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        SharedPreferences p = context.getSharedPreferences(PREFS, 0);
        String id = p.getString("id", null);
        if (id == null)
            return null;
        String photo = p.getString("photo", null);
        return new GoogleSignInAccount(id, p.getString("name", null), photo == null ? null : Uri.parse(photo));
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        // The context is not used here; the real client works with Play services through it.
        return new GoogleSignInClient(options);
    }

    /** A result without an account (or none at all) fails with SIGN_IN_CANCELLED. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> tcs = new TaskCompletionSource<>();
        int code = data == null ? GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                : data.getIntExtra(EXTRA_STATUS_CODE, GoogleSignInStatusCodes.SUCCESS);
        String id = data == null ? null : data.getStringExtra(EXTRA_ID);
        if (code == GoogleSignInStatusCodes.SUCCESS && id == null)
            code = GoogleSignInStatusCodes.SIGN_IN_CANCELLED;
        if (code != GoogleSignInStatusCodes.SUCCESS) {
            tcs.setException(new ApiException(code, GoogleSignInStatusCodes.getStatusCodeString(code)));
            return tcs.getTask();
        }
        String name = data.getStringExtra(EXTRA_DISPLAY_NAME);
        String photo = data.getStringExtra(EXTRA_PHOTO_URL);
        ActivityThread.currentApplication().getSharedPreferences(PREFS, 0).edit()
                .putString("id", id).putString("name", name).putString("photo", photo).commit();
        tcs.setResult(new GoogleSignInAccount(id, name, photo == null ? null : Uri.parse(photo)));
        return tcs.getTask();
    }
}
