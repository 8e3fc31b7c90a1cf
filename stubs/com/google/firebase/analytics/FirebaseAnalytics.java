// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): logs and keeps what it is given.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;

    public enum ConsentType {
        AD_STORAGE,
        ANALYTICS_STORAGE,
        AD_USER_DATA,
        AD_PERSONALIZATION
    }

    public enum ConsentStatus {
        GRANTED,
        DENIED
    }

    /** Event names in the order logged. */
    public final List<String> events = new CopyOnWriteArrayList<>();
    /** The last parameters logged with each event name (absent when none were given). */
    public final Map<String, Bundle> lastParams = new ConcurrentHashMap<>();
    public final Map<String, String> userProperties = new ConcurrentHashMap<>();
    public final Map<ConsentType, ConsentStatus> consent = new ConcurrentHashMap<>();
    public volatile String userId;

    private FirebaseAnalytics() {}

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    /**
     * Nothing is sent anywhere in this stub: the event is only logged and recorded in the public
     * fields, which Firebase Analytics does not expose.
     */
    public void logEvent(String name, Bundle params) {
        Log.d(TAG, "logEvent " + name + " " + params);
        events.add(name);
        if (params != null) {
            lastParams.put(name, new Bundle(params));
        } else {
            lastParams.remove(name);
        }
    }

    /**
     * A null value removes the property.
     */
    public void setUserProperty(String name, String value) {
        Log.d(TAG, "setUserProperty " + name + " = " + value);
        if (value == null) {
            userProperties.remove(name);
        } else {
            userProperties.put(name, value);
        }
    }

    public void setUserId(String id) {
        Log.d(TAG, "setUserId " + id);
        userId = id;
    }

    public void setConsent(Map<ConsentType, ConsentStatus> consentSettings) {
        Log.d(TAG, "setConsent " + consentSettings);
        consent.putAll(consentSettings);
    }
}
