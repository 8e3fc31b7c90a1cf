/*
 * Wraps one MaxInterstitialAd. The listener set in the constructor turns MAX callbacks into two
 * streams: load results go to the OnAdLoadListener of the latest loadAd, and the show lifecycle
 * goes to the IRewardAdListener given to setAdListener. loadAd logs an "ads_IV_request" event
 * before it asks MAX for an ad. showAd records the location before showing, so the display event
 * can report where the ad appeared.
 */
package com.cytenia.adapter.max.ad;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.cytenia.adapter.max.MaxRevenueCallback;
import com.cytenia.ads.analytics.AdsEventManager;
import com.cytenia.ads.core.AdType;
import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IInterstitialAd;
import com.cytenia.base.common.utils.LogUtils;

/**
 * One MAX interstitial unit.
 */
public class MaxInterAd implements IInterstitialAd {
    private static final String TAG = MaxInterAd.class.getName();

    private final MaxInterstitialAd interstitialAd;
    private final String mAdUnitId;
    /**
     * Set by setAdListener. While it is null, show events reach only the analytics call in
     * onAdDisplayed.
     */
    private IRewardAdListener mAdListener;
    private OnAdLoadListener mLoadAdListener;
    /**
     * Holds the location of the latest showAd call and is read when MAX reports the display.
     */
    private String mLocation;

    public MaxInterAd(Activity activity, String adUnitId) {
        mAdUnitId = adUnitId;
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        interstitialAd.setRevenueListener(new MaxRevenueCallback(AdType.INTERSTITIAL));
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                LogUtils.d(TAG, "interstitial loaded");
                if (mLoadAdListener != null) {
                    mLoadAdListener.onAdLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                LogUtils.d(TAG, "interstitial onAdLoadFailed:" + maxError.getCode());
                if (mLoadAdListener != null) {
                    mLoadAdListener.onAdError(adUnitId, maxError.getCode(), maxError.getMessage());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
                if (mAdListener != null) {
                    mAdListener.onAdShow();
                }
                // Sent on every display, whether or not a listener is set, with the network of the
                // ad that was actually shown.
                AdsEventManager.onAdsEventWithParams("ads_IV_show", mLocation, maxAd.getNetworkName());
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
                if (mAdListener != null) {
                    mAdListener.onAdClose();
                }
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
                if (mAdListener != null) {
                    mAdListener.onAdClick();
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                if (mAdListener != null) {
                    // A display failure reaches only the show listener; the load listener is not
                    // told.
                    mAdListener.onAdShowError(maxError.getCode(), maxError.getMessage());
                }
            }
        });
    }

    @Override
    public void setAdListener(IRewardAdListener listener) {
        mAdListener = listener;
    }

    @Override
    public boolean isAdReady() {
        // Readiness comes straight from MAX; no local state is kept.
        return interstitialAd.isReady();
    }

    @Override
    public void loadAd(OnAdLoadListener loadAdListener) {
        mLoadAdListener = loadAdListener;
        // The request event always carries a value of 0.
        AdsEventManager.onAdsEventLoadedWithParams("ads_IV_request", mAdUnitId, 0);
        interstitialAd.loadAd();
    }

    @Override
    public void showAd(Activity activity, String location) {
        mLocation = location;
        // MAX takes the placement first and the activity second, and the location string is passed
        // as that placement.
        interstitialAd.showAd(location, activity);
    }
}
