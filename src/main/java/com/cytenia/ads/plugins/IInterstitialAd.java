/*
 * Platform interstitial: InterstitialAdManager checks isAdReady before calling showAd and calls
 * loadAd otherwise. Show events go to the listener given to setAdListener.
 */
package com.cytenia.ads.plugins;

import android.app.Activity;

import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;

public interface IInterstitialAd {
    // Show events; onAdReward is not used.
    void setAdListener(IRewardAdListener listener);

    boolean isAdReady();

    void loadAd(OnAdLoadListener loadAdListener);

    void showAd(Activity activity, String location);
}
