// Stand-in for the Facebook SDK's LoginManager: logs in through the Facebook app when installed, else reports an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Date;

/**
 * The login intent goes to {@link #FACEBOOK_APP_PACKAGE} with {@link #ACTION_LOGIN}; its result
 * (RESULT_OK with {@link #EXTRA_ACCESS_TOKEN}, {@link #EXTRA_USER_ID} and {@link #EXTRA_NAME})
 * reaches the callback registered here once the activity forwards it to the CallbackManager.
 * After the callback's onSuccess the user's profile is loaded: it becomes the current Profile.
 */
public class LoginManager {
    public static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    public static final String ACTION_LOGIN = "com.facebook.katana.LOGIN";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    /**
     * Expiry is fixed at this long after the result arrives; the real SDK takes it from the login
     * response.
     */
    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 3600 * 1000;

    private static LoginManager instance;

    private LoginBehavior behavior = LoginBehavior.NATIVE_WITH_FALLBACK;
    private FacebookCallback<LoginResult> callback;

    public static synchronized LoginManager getInstance() {
        if (instance == null)
            instance = new LoginManager();
        return instance;
    }

    public LoginManager setLoginBehavior(LoginBehavior behavior) {
        this.behavior = behavior;
        return this;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> onResult(resultCode, data, callback));
    }

    public void logInWithReadPermissions(Activity activity, java.util.Collection<String> permissions) {
        try {
            activity.getPackageManager().getPackageInfo(FACEBOOK_APP_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Every behavior, NATIVE_WITH_FALLBACK included, ends in onError when the app is
            // missing; the real SDK would fall back to a web login.
            FacebookCallback<LoginResult> cb = callback;
            FacebookException error = new FacebookException("Log in failed: the Facebook app ("
                    + FACEBOOK_APP_PACKAGE + ") is not installed and login behavior " + behavior
                    + " has no other way on this host");
            if (cb != null)
                new Handler(Looper.getMainLooper()).post(() -> cb.onError(error));
            return;
        }
        activity.startActivityForResult(new Intent(ACTION_LOGIN).setPackage(FACEBOOK_APP_PACKAGE),
                CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    private boolean onResult(int resultCode, Intent data, FacebookCallback<LoginResult> cb) {
        if (resultCode == Activity.RESULT_CANCELED) {
            cb.onCancel();
            return true;
        }
        String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || token == null || userId == null) {
            cb.onError(new FacebookException("Log in failed: no access token in the result"));
            return true;
        }
        AccessToken accessToken = new AccessToken(token, userId, new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MS));
        AccessToken.setCurrentAccessToken(accessToken);
        // The new token's profile is not loaded yet; it is once the callback has heard of the login.
        Profile.setCurrentProfile(null);
        cb.onSuccess(new LoginResult(accessToken));
        // The profile comes straight from the result's name extra, not from the Graph request the
        // real SDK makes after a login.
        Profile.setCurrentProfile(new Profile(userId, data.getStringExtra(EXTRA_NAME)));
        return true;
    }
}
