/*
 * Adapts the AppLovin MAX SDK to the IAdPlugin contract. init starts the shared SDK instance and
 * reports completion through IInitListener. Each getter wraps one MAX unit in a new adapter
 * object, so calling a getter twice gives two independent ad objects for the same unit.
 */
package com.cytenia.adapter.max;

import android.app.Activity;

import com.applovin.sdk.AppLovinSdk;
import com.cytenia.adapter.max.ad.MaxBannerAd;
import com.cytenia.adapter.max.ad.MaxInterAd;
import com.cytenia.adapter.max.ad.MaxRewardVideoAd;
import com.cytenia.ads.core.listener.IInitListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.IBannerAd;
import com.cytenia.ads.plugins.IInterstitialAd;
import com.cytenia.ads.plugins.IRewardVideoAd;
import com.cytenia.base.common.utils.LogUtils;

import java.util.List;

/**
 * The AppLovin MAX platform. PluginsManager creates it by name for the platform "max".
 */
public class MaxAdPlugin implements IAdPlugin {

    private static final String TAG = "com.cytenia.adapter.max.MaxAdPlugin";

    @Override
    public void init(Activity activity, List<String> adUnitIds, final IInitListener listener) {
        // getInstance with the activity returns the app-wide SDK object, so repeated init calls
        // act on the same instance.
        AppLovinSdk sdk = AppLovinSdk.getInstance(activity);
        // Units given by the app are initialized with the SDK.
        if (adUnitIds != null) {
            // The unit list has to be set before initializeSdk so that it is part of the startup;
            // a null list leaves the settings untouched.
            sdk.getSettings().setInitializationAdUnitIds(adUnitIds);
        }
        // The configuration passed back is ignored. With a null listener, completion is only
        // logged.
        sdk.initializeSdk(configuration -> {
            LogUtils.d(TAG, "max sdk initialized");
            if (listener != null) {
                listener.onPlatformInitComplete();
            }
        });
    }

    @Override
    public IRewardVideoAd getRewardVideoAd(Activity activity, String adUnitId) {
        return new MaxRewardVideoAd(activity, adUnitId);
    }

    @Override
    public IBannerAd getBannerAd(Activity activity, String adUnitId) {
        return new MaxBannerAd(activity, adUnitId);
    }

    @Override
    public IInterstitialAd getInterstitialAd(Activity activity, String adUnitId) {
        return new MaxInterAd(activity, adUnitId);
    }
}
