/*
 * Wraps FirebaseAnalytics behind a process-wide instance that holds the application context, so no
 * activity is retained. init must run before use; every call before it logs an error and does
 * nothing. setConsent sets all consent types to one status in a single call.
 */
package com.cytenia.base;

import android.content.Context;
import android.os.Bundle;

import com.cytenia.base.common.utils.LogUtils;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.EnumMap;
import java.util.Map;

/**
 * Sends events, user properties, the user id and consent to Firebase Analytics.
 */
public class FirebaseLogger {
    private static final String logTag = "com.cytenia.base.FirebaseLogger";
    private static FirebaseLogger instance;
    private final Context context;
    private FirebaseAnalytics analytics;

    private FirebaseLogger(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * The context from the first call wins; later ones are ignored.
     */
    public static synchronized FirebaseLogger getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseLogger(context);
        }
        return instance;
    }

    public void init() {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    private boolean ready() {
        if (analytics == null) {
            LogUtils.e(logTag, "firebase logger not initialised");
        }
        return analytics != null;
    }

    public void logEvent(String event, Bundle params) {
        if (ready()) {
            analytics.logEvent(event, params);
        }
    }

    public void setUserProperty(String name, String value) {
        if (ready()) {
            analytics.setUserProperty(name, value);
        }
    }

    /**
     * Each entry of the bundle becomes one user property, its value as text.
     */
    public void setUserProperties(Bundle properties) {
        if (properties == null || !ready()) {
            return;
        }
        for (String key : properties.keySet()) {
            Object value = properties.get(key);
            // String.valueOf turns any bundle value into text, so the int 5 becomes "5" and true
            // becomes "true"; a null value is passed on as null.
            analytics.setUserProperty(key, value == null ? null : String.valueOf(value));
        }
    }

    public void setUserId(String userId) {
        if (ready()) {
            analytics.setUserId(userId);
        }
    }

    /**
     * Outside the EEA all consent is granted; inside it, the user's result decides.
     */
    public void setConsent(boolean inEea, boolean consented) {
        if (!ready()) {
            return;
        }
        // Example: inEea true with consented false gives DENIED. inEea false with either result,
        // or inEea true with consented true, gives GRANTED.
        FirebaseAnalytics.ConsentStatus status = (inEea && !consented)
                ? FirebaseAnalytics.ConsentStatus.DENIED : FirebaseAnalytics.ConsentStatus.GRANTED;
        Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consent = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
        // Looping over values() covers every consent type the Firebase library defines, so none is
        // left unset.
        for (FirebaseAnalytics.ConsentType type : FirebaseAnalytics.ConsentType.values()) {
            consent.put(type, status);
        }
        analytics.setConsent(consent);
    }
}
