// Stand-in for AppLovin's SDK entry point (AppLovinSdk): settings and initialization.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static AppLovinSdk instance;

    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    private AppLovinSdkConfiguration configuration;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private AppLovinSdk() {
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk();
        }
        return instance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    /**
     * Initializes once; every listener is told on the main looper.
     */
    public void initializeSdk(SdkInitializationListener listener) {
        // No network work happens here: the listener just gets an empty configuration, while the
        // real SDK first fetches its settings from AppLovin.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (configuration == null) {
                configuration = new AppLovinSdkConfiguration();
            }
            if (listener != null) {
                listener.onSdkInitialized(configuration);
            }
        });
    }
}
