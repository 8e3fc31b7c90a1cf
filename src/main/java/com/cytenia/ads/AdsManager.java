/*
 * Entry point that sets up ads once consent is gathered and forwards app calls to the banner,
 * interstitial and reward video managers. init loads the ad parameters and picks the plugin for
 * the configured platform. In the consent callback it reports UMP status, initializes the plugin
 * and creates a manager for each format whose unit id is non-empty. When the plugin reports init
 * complete, the caller is told, interstitials are enabled, and the reward manager is marked ready
 * and interstitials are preloaded through the SDK's main-thread runner. setAdUnitIds and
 * setRewardAdLoadListener must be called before the consent callback runs, because their values
 * are read there.
 */
package com.cytenia.ads;

import android.app.Activity;
import android.text.TextUtils;

import com.cytenia.ads.api.listener.BannerAdListener;
import com.cytenia.ads.api.listener.InitListener;
import com.cytenia.ads.api.listener.InterstitialAdListener;
import com.cytenia.ads.api.listener.RewardAdLoadListener;
import com.cytenia.ads.api.listener.RewardVideoAdListener;
import com.cytenia.ads.core.AdsParamsManager;
import com.cytenia.ads.core.listener.IInitListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.PluginsManager;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.base.common.utils.NetworkUtils;

import java.util.List;

public class AdsManager {

    private static final String TAG = "com.cytenia.ads.AdsManager";
    
    /**
     * These stay null until the consent callback creates them. They remain null when no plugin is
     * found or the format's unit id is empty, and calls for that format then do nothing.
     */
    private BannerAdManager bannerAdManager;
    private InterstitialAdManager interstitialAdManager;
    private RewardVideoManager rewardVideoAdManager;
    private RewardAdLoadListener rewardAdLoadListener;
    private List<String> adUnitIds;
    private IAdPlugin adPlugin;
    
    /**
     * Set inside the consent callback, so plugin init and manager creation run at most once per
     * AdsManager even if onConsentGathered is called again.
     */
    private boolean initialized = false;
    

    private void checkUmpConsent(final Activity activity) {
        final boolean isEEA = isEEA();
        LogUtils.d(TAG, "[checkUserUmpConsentResult] isEEA = " + isEEA);

        if (isEEA) {
            //  EEA 区域,检查用户的 UMP 授权结果
            ZeusOSSDK.getInstance().checkUserUmpConsentResult(isEEA, activity);
        }else {
            //  非 EEA 区域，直接上报 granted = true，表示允许加载广告
            ZeusOSSDK.getInstance().reportUserUmpConsentResult(isEEA, true);
        }
    }

    public boolean isEEA(){
        return ConsentManager.isEEA();
    }

    public void loadBannerAd(Activity activity, int alignment, BannerAdListener adListener) {
        // The network check comes before the manager check, so the listener gets -1 even before
        // init. With a network but no banner manager, there is no callback at all.
        if(!NetworkUtils.isNetworkAvailable(activity)){
            if (adListener != null) {
                adListener.onAdError(-1, "network is unavailable");
            }
            LogUtils.e(TAG, "[load banner ad failed] network is unavailable.");
            return;
        }
        if(bannerAdManager != null){
            bannerAdManager.loadBannerAd(activity, alignment, adListener);
        }
    }

    public void init(final Activity activity, final InitListener listener) {
        // Parameters must be loaded before the plugin lookup, because the lookup uses the
        // configured platform.
        AdsParamsManager.initParams();
        adPlugin = PluginsManager.findAdPlugin(AdsParamsManager.getAdPlatform());

        ConsentManager.gatherConsent(activity, new ConsentCallback() {
            @Override
            public void onConsentGathered() {
                // Without a plugin for the platform, no manager is created and the caller is only
                // told that init finished.
                if (adPlugin != null) {
                    if (initialized) {
                        return;
                    }
                    initialized = true;

                    checkUmpConsent(activity);

                    // adUnitIds is the list stored by setAdUnitIds before this callback, or null
                    // if it was never set.
                    adPlugin.init(activity, adUnitIds,
                            new IInitListener() {
                                @Override
                                public void onPlatformInitComplete() {
                                    if (listener != null) {
                                        listener.onFinish();
                                    }
                                    InterstitialAdManager.getInstance().setEnabled(true);

                                    ZeusOSSDK.getInstance().runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // RewardVideoManager sets its ready flag even if its
                                            // own init has not run, so a later show can still
                                            // load.
                                            RewardVideoManager.getInstance().onPlatformReady();
                                            // A passive-ads switch value of 2 skips the
                                            // interstitial preload; any other value preloads.
                                            if (AdsParamsManager.getPassiveAdsSwitch() != 2) {
                                                InterstitialAdManager.getInstance().preload();
                                            }
                                        }
                                    }, 1000);
                                }
                            });
                    final String rewardAdUnitId = AdsParamsManager.getRewardVideoId();
                    if (!TextUtils.isEmpty(rewardAdUnitId)) {
                        LogUtils.d(TAG, " create reward video ad adUnitId = " + rewardAdUnitId);
                        rewardVideoAdManager = RewardVideoManager.getInstance();
                        final String interstitialId = AdsParamsManager.getRewardInterstitialId();
                        LogUtils.d(TAG, " reward interstitialId = " + interstitialId);
                        rewardVideoAdManager.init(adPlugin, activity, rewardAdUnitId, interstitialId);
                        // The load listener is handed over only here. Setting it on AdsManager
                        // after this point does not reach the reward manager.
                        rewardVideoAdManager.setRewardAdLoadListener(rewardAdLoadListener);
                    }

                    final String bannerAdUnitId = AdsParamsManager.getBannerId();
                    if (!TextUtils.isEmpty(bannerAdUnitId)) {
                        LogUtils.d(TAG, " create banner ad adUnitId = " + bannerAdUnitId);
                        bannerAdManager = BannerAdManager.create();
                        bannerAdManager.init(adPlugin, activity, bannerAdUnitId);
                    }

                    final String adInterstitialAdUnitId = AdsParamsManager.getInterstitialId();
                    if (!TextUtils.isEmpty(adInterstitialAdUnitId)) {
                        LogUtils.d(TAG, " create interstitial ad adUnitId = " + adInterstitialAdUnitId);
                        interstitialAdManager = InterstitialAdManager.getInstance();
                        interstitialAdManager.init(adPlugin, activity, adInterstitialAdUnitId);
                    }
                } else if(listener != null) {
                    listener.onFinish();
                }
            }
        });
    }

    public void loadInterstitialAd(Activity activity, String location, InterstitialAdListener listener) {
        if(!NetworkUtils.isNetworkAvailable(activity)){
            if (listener != null) {
                listener.onAdError(-1, "network is unavailable");
            }
            LogUtils.e(TAG, "[load interstitial ad failed] network is unavailable.");
            return;
        }

        if (interstitialAdManager != null) {
            interstitialAdManager.loadAd(activity, location, listener);
        }
    }

    public void showRewardVideoAd(Activity activity, String location,
                                  RewardVideoAdListener rewardVideoAdListener) {
        // With no reward manager, the call is dropped without any callback. Unlike the load
        // methods, there is no network check.
        if (rewardVideoAdManager != null)
            rewardVideoAdManager.showAd(activity, location, rewardVideoAdListener);
    }

    public void setRewardAdLoadListener(RewardAdLoadListener listener) {
        rewardAdLoadListener = listener;
    }

    public void setAdUnitIds(List<String> ids) {
        adUnitIds = ids;
        // ConsentManager gets the same list that the plugin init later reads.
        ConsentManager.setAdUnitIds(ids);
    }

    public void onResume(Activity activity) {
        if (activity == null) {
            return;
        }
        ConsentManager.onActivityResume(activity);
    }

    public boolean isInterstitialReady() {
        return interstitialAdManager != null && interstitialAdManager.isReady();
    }

    public boolean isRewardVideoReady() {
        // hasRewardVideoAd also starts a load when no ad is ready, so polling readiness requests
        // ads.
        return rewardVideoAdManager != null && rewardVideoAdManager.hasRewardVideoAd();
    }

    public void hideBanner() {
        if (bannerAdManager != null)
            bannerAdManager.hideBanner();
    }

}
