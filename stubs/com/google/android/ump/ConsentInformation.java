// Stand-in for Google UMP's ConsentInformation (consent status and its update request).
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

public class ConsentInformation {
    /** Whether the device counts as in the EEA, and the purpose answer the user gives; set by a test. */
    public static volatile boolean inEea = false;
    public static volatile String userAnswer = "1111111111";

    public interface ConsentStatus {
        int NOT_REQUIRED = 1;
        int REQUIRED = 2;
        int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError error);
    }

    ConsentInformation() {
    }

    int getConsentStatus(Context context) {
        if (!inEea) {
            return ConsentStatus.NOT_REQUIRED;
        }
        return PreferenceManager.getDefaultSharedPreferences(context).contains("IABTCF_PurposeConsents")
                ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    /**
     * Stores whether GDPR applies (IABTCF_gdprApplies) and tells the success listener on the main
     * looper.
     */
    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        // The params and failure listener are never used, so this always succeeds; the real
        // request asks Google's servers and can fail.
        new Handler(Looper.getMainLooper()).post(() -> {
            PreferenceManager.getDefaultSharedPreferences(activity).edit()
                    .putInt("IABTCF_gdprApplies", inEea ? 1 : 0).apply();
            success.onConsentInfoUpdateSuccess();
        });
    }
}
