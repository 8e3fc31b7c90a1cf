/*
 * All state is static. gatherConsent marks its callback as pending, asks UMP to refresh the
 * consent info, and on success loads and shows the form only if one is required. Every path,
 * including both kinds of error, ends in onGathered, which clears the pending mark and runs the
 * callback. onActivityResume restarts a gather whose callback is still pending. isEEA reads the
 * TCF outcome that UMP stored.
 */
package com.cytenia.ads;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.List;

/**
 * Gathers consent through the UMP SDK before any ad platform starts. The result is the IAB TCF
 * state that the SDK keeps in the default SharedPreferences.
 */
public class ConsentManager {

    private static final String TAG = "com.cytenia.ads.ConsentManager";

    private static List<String> adUnitIds;
    // Set while a gather has not reported yet.
    private static ConsentCallback pendingCallback;

    /**
     * True when the stored TCF state says GDPR applies (IABTCF_gdprApplies = 1).
     */
    public static boolean isEEA() {
        Context context = ZeusOSSDK.getInstance().getContext();
        // A missing key reads as 0, so the result is false both before any consent state was
        // stored and when there is no context.
        return context != null && PreferenceManager.getDefaultSharedPreferences(context)
                .getInt("IABTCF_gdprApplies", 0) == 1;
    }

    public static void setAdUnitIds(List<String> ids) {
        adUnitIds = ids;
    }

    /**
     * Updates the consent info and shows the form when it is required. The callback runs once the
     * form is done, and also when the update or the form fails, so ads are not held back.
     */
    public static void gatherConsent(final Activity activity, final ConsentCallback callback) {
        LogUtils.d(TAG, "[gatherConsent] adUnitIds = " + adUnitIds);
        // Stored before the request, so that if no result arrives, onActivityResume can start
        // again with the same callback.
        pendingCallback = callback;
        ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
        consentInformation.requestConsentInfoUpdate(activity, new ConsentRequestParameters.Builder().build(),
                () -> UserMessagingPlatform.loadAndShowConsentFormIfRequired(activity, formError -> {
                    if (formError != null) {
                        LogUtils.w(TAG, "consent form error: " + formError.getErrorCode() + " " + formError.getMessage());
                    }
                    // Reached with or without a form error, so ad startup is never blocked by the
                    // consent form.
                    onGathered(callback);
                }),
                requestError -> {
                    LogUtils.w(TAG, "consent info update error: " + requestError.getErrorCode() + " " + requestError.getMessage());
                    onGathered(callback);
                });
    }

    private static void onGathered(ConsentCallback callback) {
        // Identity comparison: the pending mark is cleared only if this callback is still the
        // pending one, so a newer gather with a different callback stays pending.
        if (pendingCallback == callback) {
            pendingCallback = null;
        }
        if (callback != null) {
            callback.onConsentGathered();
        }
    }

    /**
     * Asks again for a gather that had not reported when the app left the front.
     */
    public static void onActivityResume(Activity activity) {
        // Does nothing once a gather has reported, because onGathered already set pendingCallback
        // to null.
        if (pendingCallback != null) {
            gatherConsent(activity, pendingCallback);
        }
    }
}
