/*
 * Contract for each platform adapter. PluginsManager creates an implementation by reflection
 * through its no-argument constructor, so every implementation needs one.
 */
package com.cytenia.ads.plugins;

import android.app.Activity;

import com.cytenia.ads.core.listener.IInitListener;

import java.util.List;

/**
 * One ad platform: starts its SDK and makes its ad objects.
 */
public interface IAdPlugin {
    void init(Activity activity, List<String> adUnitIds, IInitListener listener);

    IRewardVideoAd getRewardVideoAd(Activity activity, String adUnitId);

    IBannerAd getBannerAd(Activity activity, String adUnitId);

    IInterstitialAd getInterstitialAd(Activity activity, String adUnitId);
}
