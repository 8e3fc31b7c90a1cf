/*
 * Process-wide manager for the plugin interstitial. init binds the plugin ad and sends its show
 * events to adListener, which forwards them to the InterstitialAdListener of the latest loadAd and
 * preloads again after each close. Ads are requested only through preload, which returns early
 * until setEnabled(true). loadListener only logs load outcomes, so readiness is checked through
 * isAdReady rather than pushed to callers.
 */
package com.cytenia.ads;

import android.app.Activity;

import com.cytenia.ads.analytics.AdsEventManager;
import com.cytenia.ads.api.listener.InterstitialAdListener;
import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.IInterstitialAd;
import com.cytenia.base.common.utils.LogUtils;

/**
 * Singleton that wraps the plugin's interstitial. Loads wait until the platform has started
 * (setEnabled); loadAd shows a ready ad, else reports not ready and loads one.
 */
public class InterstitialAdManager {

    private static final String TAG = "com.cytenia.ads.InterstitialAdManager";

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check under the lock stops two threads from each creating one. volatile makes sure
     * other threads see a fully constructed object.
     */
    private static volatile InterstitialAdManager instance = null;
    private static final Object lock = new Object();

    private IInterstitialAd interstitialAd;
    /**
     * Replaced on every loadAd, so show and close events go to the caller that asked last.
     */
    private InterstitialAdListener interstitialListener;
    private boolean enabled = false;

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new InterstitialAdManager();
                }
            }
        }
        return instance;
    }

    public void init(IAdPlugin adPlugin, Activity activity, String adUnitId) {
        interstitialAd = adPlugin.getInterstitialAd(activity, adUnitId);
        // adListener is a field initialized when the singleton was built, so it is already
        // non-null here.
        interstitialAd.setAdListener(adListener);
    }

    /**
     * Turning this off stops future preloads only. It does not cancel a load in progress, and it
     * does not stop loadAd from showing an ad that is already ready.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Does nothing before setEnabled(true), with no unit, or while an ad is ready.
     */
    public void preload() {
        if (!enabled || interstitialAd == null || interstitialAd.isAdReady()) {
            return;
        }
        interstitialAd.loadAd(loadListener);
    }

    public void loadAd(Activity activity, String location, InterstitialAdListener listener) {
        interstitialListener = listener;
        // Worked cases: if an ad is ready it is shown and no error is sent. If not, the listener
        // gets error 20004 and preload starts a load, but only when enabled, so a later call may
        // find an ad ready.
        if (isReady()) {
            interstitialAd.showAd(activity, location);
            return;
        }
        if (listener != null) {
            listener.onAdError(20004, "interstitial ad not ready");
        }
        preload();
    }

    public boolean isReady() {
        return interstitialAd != null && interstitialAd.isAdReady();
    }

    private final IRewardAdListener adListener = new IRewardAdListener() {
        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdClose() {
            if (interstitialListener != null) {
                interstitialListener.onAdClose();
            }
            // The next ad is loaded as soon as this one closes.
            preload();
        }

        @Override
        public void onAdReward() {
        }

        @Override
        public void onAdShow() {
            if (interstitialListener != null) {
                interstitialListener.onAdShow();
            }
        }

        @Override
        public void onAdShowError(int code, String message) {
            if (interstitialListener != null) {
                interstitialListener.onAdError(code, message);
            }
            // Reported to analytics even when no listener is set, under the type "Interstitial".
            AdsEventManager.onAdsShowError("Interstitial", code);
        }
    };

    /**
     * Load results are only logged and no caller is notified, so callers learn about readiness
     * only through isReady.
     */
    private final OnAdLoadListener loadListener = new OnAdLoadListener() {
        @Override
        public void onAdLoaded() {
            LogUtils.d(TAG, "interstitial ad ready");
        }

        @Override
        public void onAdError(String adInstance, int errorCode, String message) {
            LogUtils.d(TAG, "interstitial load failed: " + errorCode + " " + message);
        }
    };
}
