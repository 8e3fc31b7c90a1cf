// Stand-in helper shared by the AppLovin MAX full-screen ad stand-ins (load and show).
package com.applovin.mediation.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

abstract class FullscreenAd {
    final Handler mainHandler = new Handler(Looper.getMainLooper());
    final String adUnitId;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private volatile MaxAd loadedAd;

    FullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * Reports onAdLoaded, or onAdLoadFailed when a test made this unit fail, on the main looper
     * after LOAD_TIME_MS.
     */
    public void loadAd() {
        // Every load finishes after a fixed delay, with no network request.
        mainHandler.postDelayed(() -> {
            if (MaxAd.loadFails(adUnitId)) {
                loadedAd = null;
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
            } else {
                loadedAd = new MaxAd(adUnitId);
                listener.onAdLoaded(loadedAd);
            }
        }, MaxAdView.LOAD_TIME_MS);
    }

    public boolean isReady() {
        return loadedAd != null;
    }

    /**
     * Uses up the loaded ad: displayed, revenue paid, then what the ad type reports after. A
     * destroyed activity can't open the ad's screen, so that display fails.
     */
    public void showAd(String placement, Activity activity) {
        // Ignores the placement, and display, revenue and what follows happen in one posted task
        // with no ad screen shown.
        mainHandler.post(() -> {
            MaxAd ad = loadedAd;
            loadedAd = null;
            if (ad == null || activity.isDestroyed()) {
                listener.onAdDisplayFailed(ad, new MaxError(-23, ad == null ? "Ad not ready" : "Activity destroyed"));
                return;
            }
            listener.onAdDisplayed(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
            afterDisplayed(ad);
        });
    }

    abstract void afterDisplayed(MaxAd ad);
}
