/*
 * Process-wide singleton between the app's reward listeners and the plugin's IRewardVideoAd. init
 * takes the ad from the plugin, attaches the callback adapter and registers an onResume fallback,
 * and loading is held back until onPlatformReady. showAd plays a ready ad, or reports error 20004
 * and requests a load. The callbacks share rewarded, videoShowing and showStartTime: a show stamps
 * the start time, a reward sets rewarded, and a close reports it and resets the state, which makes
 * any second close a no-op.
 */
package com.cytenia.ads;

import android.app.Activity;

import com.cytenia.ads.analytics.AdsEventManager;
import com.cytenia.ads.api.listener.RewardAdLoadListener;
import com.cytenia.ads.api.listener.RewardVideoAdListener;
import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IAdPlugin;
import com.cytenia.ads.plugins.IRewardVideoAd;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.api.lifecycle.ActivityLifecycleAdapter;
import com.cytenia.base.common.utils.LogUtils;

public class RewardVideoManager {

    /**
     * Cleared before each play, set by onAdReward, and passed to the app at close.
     */
    private boolean rewarded = false;
    private boolean videoShowing = false;
    /**
     * False until onPlatformReady; until then, loadRewardVideo returns without loading.
     */
    private boolean platformReady = false;
    private long showStartTime = 0L;

    private static final String TAG = "com.cytenia.ads.RewardVideoManager";


    private IRewardVideoAd rewardVideoAd;

    private RewardAdLoadListener rewardAdLoadListener;

    private RewardVideoAdListener rewardVideoListener;

    private String location;

    /**
     * volatile so that the double-checked locking in getInstance sees a fully built instance.
     */
    private static volatile RewardVideoManager instance = null;

    private RewardVideoManager() {
    }

    private void playAd(Activity activity) {
        // Cleared before the show, so a reward from an earlier video is not reported at this
        // close.
        rewarded = false;
        rewardVideoAd.showAd(activity, location);
    }

    public static RewardVideoManager getInstance() {
        if (instance == null) {
            // lock is a static final field declared further down; it is set at class
            // initialization, before any call.
            synchronized (lock) {
                if (instance == null) {
                    instance = new RewardVideoManager();
                }
            }
        }
        return instance;
    }


    private void loadRewardVideo() {
        if (!platformReady) {
            LogUtils.d(TAG, "platform not init,can't load ad");
            return;
        }

        // Requests a load only when the ad reports not ready; otherwise it only logs.
        if (!rewardVideoAd.isAdReady() && rewardVideoAd != null) {
            rewardVideoAd.loadAd(adLoadListener);
        } else {
            LogUtils.d(TAG, "reward video is ready");
        }
    }

    private static final Object lock = new Object();

    private void resetState() {
        if (rewardVideoAd != null && rewardVideoAd.isShowing()) {
            // destroyAd runs only when the ad still reports showing, as in the onResume fallback.
            // After a normal close it is skipped.
            rewardVideoAd.destroyAd();
        }
        videoShowing = false;
        // showStartTime 0 together with videoShowing false is what onAdClose reads as a close that
        // was already handled.
        showStartTime = 0;
    }

    public void showAd(Activity activity, String location, RewardVideoAdListener rewardVideoListener) {
        this.location = location;
        this.rewardVideoListener = rewardVideoListener;

        // init must have run first, because rewardVideoAd is used here directly.
        if (rewardVideoAd.isAdReady()) {
            playAd(activity);
        } else {
            if (this.rewardVideoListener != null) {
                this.rewardVideoListener.onAdError(20004, "reward video ad not ready");
            }

            loadRewardVideo();
        }
    }

    public void setRewardAdLoadListener(RewardAdLoadListener listener) {
        rewardAdLoadListener = listener;
    }

    public void init(IAdPlugin adPlugin, Activity activity, String adUnitId, String interstitialId) {
        rewardVideoAd = adPlugin.getRewardVideoAd(activity, adUnitId);
        rewardVideoAd.setAdListener(rewardAdListener);

        ZeusOSSDK.getInstance().addLifecycleListener(new ActivityLifecycleAdapter() {
            @Override
            public void onResume() {
                LogUtils.d(TAG, "[reward manager] onResume");
                ZeusOSSDK.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // 回到前台时广告仍在展示且未收到关闭回调
                        if (videoShowing && rewardVideoListener != null) {
                            // Whole seconds by integer division, checked with > 20. So 20,999 ms
                            // gives 20 and no reward, while 21,000 ms gives 21 and a rewarded
                            // close.
                            int showTime = (int) ((System.currentTimeMillis() - showStartTime) / 1000);
                            LogUtils.d(TAG, "show video time = " + showTime);
                            // 超过相应时间就给奖励发放奖励
                            if (showTime > 20) {
                                // The fallback closes with rewarded true whether or not onAdReward
                                // arrived. The reset then makes the SDK's own later close return
                                // early.
                                rewardVideoListener.onAdClose(true);
                                AdsEventManager.onAdsEventNoCloseCallback(rewardVideoAd != null
                                        && rewardVideoAd.isShowing() ? rewardVideoAd.getNetwork() : null);
                                resetState();
                            }
                        }
                    }
                }, 1200);
            }
        });
    }

    public boolean hasRewardVideoAd() {
        // The value returned below is read right after loadRewardVideo, which may only have
        // started a load.
        LogUtils.d(TAG, "[hasRewardVideoAd] video = " + rewardVideoAd.isAdReady());
        loadRewardVideo();
        return rewardVideoAd.isAdReady();
    }

    public void onPlatformReady() {
        // Set first so the loadRewardVideo call below passes its gate. If init has not run yet,
        // only this flag changes.
        platformReady = true;

        if (rewardVideoAd == null) {
            return;
        }

        // An ad that became ready before the platform was marked ready is announced here.
        if (rewardVideoAd.isAdReady() && rewardAdLoadListener != null) {
            rewardAdLoadListener.onRewardAdReady();
        }

        loadRewardVideo();
    }

    private IRewardAdListener rewardAdListener = new IRewardAdListener() {
        @Override
        public void onAdClick() {
        }

        @Override
        public void onAdClose() {
            // Ignores a close that comes after resetState, such as the SDK close that follows the
            // onResume fallback, so the app gets one onAdClose per show.
            if (!videoShowing && showStartTime == 0) {
                LogUtils.d(TAG, "reward video has rewarded and close");
                return;
            }

            if (rewardVideoListener != null) {
                rewardVideoListener.onAdClose(rewarded);
            }

            resetState();
        }

        @Override
        public void onAdReward() {
            rewarded = true;
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoPlayFinish();
            }
        }

        @Override
        public void onAdShow() {
            showStartTime = System.currentTimeMillis();
            videoShowing = true;
            if (rewardVideoListener != null) {
                rewardVideoListener.onVideoPlayStart();
                rewardVideoListener.onAdShow();
            }

            // Counts each started show in the SDK.
            ZeusOSSDK.getInstance().saveRVCount();
        }

        @Override
        public void onAdShowError(int code, String message) {
            // Only videoShowing is cleared; no load is retried here, and the code and message go
            // to the app as given.
            videoShowing = false;
            if (rewardVideoListener != null) {
                rewardVideoListener.onAdError(code, message);
            }
            AdsEventManager.onAdsShowError("Reward_Video", code);
        }

    };

    private OnAdLoadListener adLoadListener = new OnAdLoadListener() {
        @Override
        public void onAdError(String adInstance, int errorCode, String message) {
            // Load errors during a show are not passed on, which covers MaxRewardVideoAd's -1
            // refusal while an ad is showing.
            if (!videoShowing) {
                if (rewardAdLoadListener != null) {
                    rewardAdLoadListener.onRewardAdLoadFailed(errorCode, message);
                }
            }
        }

        @Override
        public void onAdLoaded() {
            if (rewardAdLoadListener != null) {
                rewardAdLoadListener.onRewardAdReady();
            }
        }
    };
}
