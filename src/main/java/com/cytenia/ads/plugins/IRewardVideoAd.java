/*
 * Platform rewarded video. It loads and shows like the interstitial, and also reports the network
 * shown, its unit id and whether it is on screen; destroyAd releases it.
 */
package com.cytenia.ads.plugins;

import android.app.Activity;

import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;

public interface IRewardVideoAd {
    void setAdListener(IRewardAdListener listener);

    // The network of the ad on screen.
    String getNetwork();

    boolean isAdReady();

    void loadAd(OnAdLoadListener loadAdListener);

    boolean isShowing();

    String getAdUnitId();

    void showAd(Activity activity, String location);

    void destroyAd();
}
