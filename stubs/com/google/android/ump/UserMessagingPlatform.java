// Stand-in for Google's User Messaging Platform (UMP) consent SDK entry point.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

public class UserMessagingPlatform {
    private static ConsentInformation consentInformation;

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        if (consentInformation == null) {
            consentInformation = new ConsentInformation();
        }
        return consentInformation;
    }

    /**
     * In the EEA with no stored answer, "shows" the form: the user's answer (set by a test) is
     * written as the IAB TCF state. The listener is told on the main looper.
     */
    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        activity.runOnUiThread(() -> {
            ConsentInformation info = getConsentInformation(activity);
            if (info.getConsentStatus(activity) == ConsentInformation.ConsentStatus.REQUIRED) {
                // No form is shown in this stub, and no user answers one; the preset
                // ConsentInformation.userAnswer is written straight to the IAB TCF keys.
                PreferenceManager.getDefaultSharedPreferences(activity).edit()
                        .putString("IABTCF_PurposeConsents", ConsentInformation.userAnswer)
                        .putString("IABTCF_TCString", "tcf-" + ConsentInformation.userAnswer)
                        .apply();
            }
            listener.onConsentFormDismissed(null);
        });
    }
}
