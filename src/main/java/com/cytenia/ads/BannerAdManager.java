/*
 * Connects the app-facing banner API to the plugin's IBannerAd for one unit. A caller uses create,
 * then init, and only then loadBannerAd or hideBanner, because bannerAd stays null until init and
 * those calls would throw NullPointerException. loadBannerAd turns OnAdLoadListener results into
 * BannerAdListener calls and drops the ad instance argument.
 */
package com.cytenia.ads;

import android.app.Activity;

import com.cytenia.ads.api.listener.BannerAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.IBannerAd;
import com.cytenia.base.common.utils.LogUtils;

/**
 * Wraps the plugin's banner for one unit id.
 */
public class BannerAdManager {

    private static final String TAG = "com.cytenia.ads.BannerAdManager";

    private IBannerAd bannerAd;

    /**
     * Instances come only from create(); this is not a singleton, so each create() gives a
     * separate manager.
     */
    private BannerAdManager() {
    }

    public static BannerAdManager create() {
        return new BannerAdManager();
    }

    public void init(IAdPlugin adPlugin, Activity activity, String adUnitId) {
        bannerAd = adPlugin.getBannerAd(activity, adUnitId);
    }

    /**
     * alignment is a Gravity value for the banner's place on screen.
     */
    public void loadBannerAd(Activity activity, int alignment, final BannerAdListener listener) {
        // A new wrapper is made on every call. The plugin banner keeps only its latest load
        // listener, so only the most recent BannerAdListener hears results.
        bannerAd.loadAd(activity, alignment, new OnAdLoadListener() {
            @Override
            public void onAdLoaded() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }

            @Override
            public void onAdError(String adInstance, int errorCode, String message) {
                LogUtils.e(TAG, "banner load failed: " + errorCode + " " + message);
                if (listener != null) {
                    listener.onAdError(errorCode, message);
                }
            }
        });
    }

    public void hideBanner() {
        bannerAd.hide();
    }
}
