/*
 * Runs several AppLovin MAX rewarded ad units behind one IRewardVideoAd. Each comma-separated unit
 * id gets a MaxRewardedAd and a CacheAd entry, and that unit's listener keeps the entry's ready
 * flag, load time and revenue current. Load requests go through a single-thread executor. In a
 * normal memory state they are chained, so each load or failure starts the next unit; in a
 * low-memory state only the first unit is requested. A show picks the ready unit with the highest
 * revenue, and a main-thread check every two minutes reloads stale or unready units and lifts the
 * failure lockout. All units share the failure counter, the showing flag and the load index.
 */
package com.cytenia.adapter.max.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cytenia.adapter.max.MaxRevenueCallback;
import com.cytenia.ads.analytics.AdsEventManager;
import com.cytenia.ads.core.AdType;
import com.cytenia.ads.core.listener.IRewardAdListener;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IRewardVideoAd;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.base.common.utils.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MaxRewardVideoAd implements IRewardVideoAd {
    private static final String TAG = MaxRewardVideoAd.class.getName();
    
    /**
     * Set by onAdDisplayed and cleared on hide or display failure. While it is true, loadAd
     * refuses with error -1 instead of loading.
     */
    private boolean mIsShowing = false;
    /**
     * Network name of the ad on screen, returned by getNetwork. It is null until the first display
     * and empty after a close.
     */
    private String mCurrentNetwork;
    private IRewardAdListener mRewardAdListener;
    private OnAdLoadListener mLoadAdListener;
    /**
     * Placement passed to showAd and sent with the show and reward analytics events.
     */
    private String mLocation;
    private Activity mActivity;

    /**
     * Runs the load timeouts and the periodic cache check on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One worker thread, so load requests run one after another in submit order.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final List<String> mAdUnitIds = new ArrayList<>();

    /**
     * Once the tenth failure has locked loading, the periodic check lifts the lock when more than
     * this many milliseconds (30 minutes) have passed.
     */
    private static final long LOAD_ADS_FAILED_CHECK_INTERVAL = 1800000; // 30 minutes length
    private static final int LOAD_ADS_FAILED_COUNT = 10; // 10 times

    /**
     * The periodic check reloads a ready ad whose lastLoadTime is older than this.
     */
    private static final long AD_CACHE_TIMEOUT = 90 * 60 * 1000; // 90 minutes length
    /**
     * How long loadWithTimeout waits for a unit to become ready before it queues the unit again.
     */
    private static final long AD_LOAD_TIMEOUT = 20 * 1000;  // 20 seconds length
    private static final long CHECK_INTERVAL = 2 * 60 * 1000; // 2 minutes length
    /**
     * Keyed by unit id. The map is filled in the constructor and read from both the executor
     * thread and the main thread.
     */
    private final Map<String, CacheAd> cachedAds = new ConcurrentHashMap<>();

    /**
     * Counts failures across all units. Any unit's successful load resets it, and at
     * LOAD_ADS_FAILED_COUNT or more, enqueueLoadTask drops every request.
     */
    private int loadFailedCount = 0;
    /**
     * Time of the failure that brought the count to exactly LOAD_ADS_FAILED_COUNT. A value of 0
     * means no lockout is being timed.
     */
    private long loadFailedTime = 0;

    /**
     * Only increases or jumps to the list size, until a show with no ready unit starts a new pass
     * from 0. Once it reaches the size, chained loading stops, and reloads come only from close,
     * load timeout, the periodic check or such a show.
     */
    private int currentLoadIndex = 0;


    public MaxRewardVideoAd(Activity activity, String adUnitIds) {
        // 根据 ','分割 adUnitIds
        if (adUnitIds.contains(",")) {
            // String.split drops trailing empty strings, so "a,b," gives the two units a and b.
            // The ids are not trimmed.
            String[] ids = adUnitIds.split(",");
            for (String id : ids) {
                mAdUnitIds.add(id);
            }
        } else {
            mAdUnitIds.add(adUnitIds);
        }


        mActivity = activity;


        for (String adUnitId : mAdUnitIds) {
            // The listener below closes over this unit's cacheAd and adUnitId, so each unit
            // updates only its own entry.
            MaxRewardedAd maxRewardedAd = MaxRewardedAd.getInstance( adUnitId );
            CacheAd cacheAd = new CacheAd();
            cacheAd.ad = maxRewardedAd;

            cachedAds.put(adUnitId, cacheAd);

            maxRewardedAd.setRevenueListener(new MaxRevenueCallback(AdType.REWARD_VIDEO));

            maxRewardedAd.setListener(
                    new MaxRewardedAdListener() {
                        @Override
                        public void onUserRewarded(MaxAd maxAd, MaxReward maxReward) {
                            LogUtils.d(TAG, "reward video ad onUserEarnedReward");
                            if (mRewardAdListener != null) {
                                mRewardAdListener.onAdReward();
                            }

                            AdsEventManager.onAdsEventWithParams("ads_RV_complete", mLocation, maxAd.getNetworkName());
                        }

                        @Override
                        public void onAdLoaded(MaxAd maxAd) {
                            // Any unit's success clears the shared failure count, so loads of one
                            // unit offset failures of another.
                            loadFailedCount = 0;
                            cacheAd.maxAd = maxAd;
                            cacheAd.isReady = true;
                            cacheAd.lastLoadTime = System.currentTimeMillis();

                            // The ad's reported revenue is stored as price, which showBestAd
                            // compares when it picks an ad.
                            cacheAd.price = maxAd.getRevenue();
                            LogUtils.d(TAG, maxAd.getAdUnitId() + " loaded, " + "revenue: " + maxAd.getRevenue());
                            if (mLoadAdListener != null) {
                                mLoadAdListener.onAdLoaded();
                            }

                            // After this event, loading moves on to the next unit in the list.
                            // With three units, the loads run unit 0, then 1, then 2, and then
                            // stop.
                            AdsEventManager.onAdsEventLoadedWithParams("ads_RV_loaded", maxAd.getAdUnitId(), 0);

                            // 加载下一加
                            loadNextAdInQueue();
                        }

                        @Override
                        public void onAdDisplayed(MaxAd maxAd) {
                            mCurrentNetwork = maxAd.getNetworkName();
                            LogUtils.d(TAG, "onAdDisplayed");

                            mIsShowing = true;
                            if (mRewardAdListener != null) {
                                mRewardAdListener.onAdShow();
                            }

                            AdsEventManager.onAdsEventWithParams(
                                    "ads_RV_show", mLocation, maxAd.getNetworkName());
                        }

                        @Override
                        public void onAdHidden(MaxAd maxAd) {
                            LogUtils.d(TAG, "onAdHidden");
                            mIsShowing = false;

                            // The shown ad is used up, so this unit is marked not ready and queued
                            // for a fresh load of the same unit, outside the chain.
                            cacheAd.isReady = false;
                            if (mRewardAdListener != null) {
                                mRewardAdListener.onAdClose();
                            }

                            mCurrentNetwork = "";

                            // 加载下一加
                            enqueueLoadTask(adUnitId);
                        }

                        @Override
                        public void onAdClicked(MaxAd maxAd) {
                            LogUtils.d(TAG, "onAdClicked");
                        }

                        @Override
                        public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                            LogUtils.d(TAG, "onAdLoadFailed:" + maxError.getCode());
                            cacheAd.isReady = false;
                            loadFailedCount++;
                            // Only the failure that reaches the count exactly stamps the time.
                            // Failures of requests already in flight therefore do not move the
                            // lockout start.
                            if (loadFailedCount == LOAD_ADS_FAILED_COUNT) {
                                loadFailedTime = System.currentTimeMillis();
                            }

                            if (mLoadAdListener != null) {
                                mLoadAdListener.onAdError(adUnitId, maxError.getCode(), maxError.getMessage());
                            }

                            // A failure also advances the chain, so one failing unit does not stop
                            // the units after it from loading.
                            AdsEventManager.onAdsEventLoadedWithParams("ads_RV_loadFailed", adUnitId, 0);

                            // 加载下一加
                            loadNextAdInQueue();
                        }

                        @Override
                        public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
                            LogUtils.d(TAG, "onAdDisplayFailed:" + maxError.getCode());

                            mIsShowing = false;
                            // No reload starts here. The unit stays not ready until the periodic
                            // check, or a show with no ready unit, queues it again.
                            cacheAd.isReady = false;
                            if (mRewardAdListener != null) {
                                mRewardAdListener.onAdShowError(maxError.getCode(), maxError.getMessage());
                            }
                        }
                    });
        }

        // Starts the two-minute check loop, which reposts itself after each run.
        scheduleCacheCheck();
    }

    @Override
    public void setAdListener(IRewardAdListener listener) {
        mRewardAdListener = listener;
    }

    @Override
    public String getNetwork() {
        return mCurrentNetwork;
    }

    @Override
    public boolean isAdReady() {
        // True when any unit's local flag is set. The SDK's own ready state is checked only at
        // show time.
        for (CacheAd cacheAd : cachedAds.values()) {
            if (cacheAd.isReady) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void loadAd(OnAdLoadListener loadAdListener) {
        // The listener is stored before the showing check so that the refusal below reaches it. It
        // then receives every unit's later load callbacks.
        mLoadAdListener = loadAdListener;
        if (mIsShowing) {
            LogUtils.d(TAG, "max ad is showing");
            if (mLoadAdListener != null) {
                mLoadAdListener.onAdError("", -1, "max ad is showing");
            }
            return;
        }

        preloadAds();
    }

    // 是否正在播放广告.
    @Override
    public boolean isShowing() {
        return mIsShowing;
    }

    @Override
    public String getAdUnitId() {
        return "";
    }

    @Override
    public void showAd(Activity activity, String location) {
        // Location and activity are kept in fields because showBestAd and the display and reward
        // callbacks read them.
        mLocation = location;
        mActivity = activity;
        showBestAd();
    }

    @Override
    public void destroyAd() {

    }

    private void enqueueLoadTask(String adUnitId) {
        // While the failure lockout is on, this drops requests from chaining, close, timeout and
        // the periodic check alike, until scheduleCacheCheck clears the count.
        if (loadFailedCount >= LOAD_ADS_FAILED_COUNT) {
            return;
        }

        executor.submit(() -> loadWithTimeout(adUnitId));
    }

    private void preloadAds() {
        // Under low memory, only the first unit is requested and the index jumps to the end, so
        // that unit's load callback does not chain to the others.
        if (isLowMemory()) {
            LogUtils.d(TAG, "Low memory or no Wi-Fi, loading single ad unit.");

            enqueueLoadTask(mAdUnitIds.get(0));

            // 不需要后续加载广告
            currentLoadIndex = mAdUnitIds.size();
        } else {
            LogUtils.d(TAG, "Good environment, loading all ad units.");
            loadNextAdInQueue();
        }
    }

    private void loadNextAdInQueue() {
        // Only a show with no ready unit resets the index, so after one full pass this returns at
        // once.
        if (currentLoadIndex >= mAdUnitIds.size()) {
            return;
        }

        // Post-increment queues the unit at the current index and then moves the index on. For
        // example, index 1 of three units queues unit 1 and leaves the index at 2.
        enqueueLoadTask(mAdUnitIds.get(currentLoadIndex++));
    }

    private void loadWithTimeout(String adUnitId) {
        CacheAd cacheAd = cachedAds.get(adUnitId);
        if (cacheAd == null) {
            return;
        }

        AdsEventManager.onAdsEventLoadedWithParams("ads_RV_request", adUnitId, 0);
        LogUtils.d(TAG, "load ad with adunitId =" + adUnitId);
        // Runs on the executor thread. lastLoadTime is stamped at request time, so the timeout and
        // the cache-age check both measure from the latest request.
        cacheAd.ad.loadAd();
        cacheAd.lastLoadTime = System.currentTimeMillis();

        // Set a timeout to check if loading fails
        handler.postDelayed(() -> {
            // A newer request for the same unit restamps lastLoadTime, so an older timeout sees
            // less than 20 s and does nothing. Example: with requests at 0 s and 10 s, the check
            // at 20 s sees 10 s and skips, and the check at 30 s sees 20 s and retries if the unit
            // is still not ready.
            if (!cacheAd.isReady && (System.currentTimeMillis() - cacheAd.lastLoadTime >= AD_LOAD_TIMEOUT)) {
                LogUtils.w(TAG, adUnitId + " load timeout, retrying.");
                enqueueLoadTask(adUnitId); // 重试
            }
        }, AD_LOAD_TIMEOUT);
    }

    private void showBestAd() {
        CacheAd bestAd = null;

        // Strict > keeps the first ad met when prices are equal, and ConcurrentHashMap iteration
        // does not follow list order. Ready prices 0.02 and 0.05 pick the 0.05 ad.
        for (CacheAd cacheAd : cachedAds.values()) {
            if (cacheAd.isReady) {
                if (bestAd == null || cacheAd.price > bestAd.price) {
                    bestAd = cacheAd;
                }
            }
        }


        // Both the local flag and the SDK's own ready state must agree. Otherwise the show fails
        // and ads are requested again.
        if (bestAd == null || !bestAd.ad.isReady()) {
            // 如果没有合适的广告,重新刷新广告.
            LogUtils.w(TAG, "No valid ads ready to show, refreshing ads.");
            if (mRewardAdListener != null) {
                mRewardAdListener.onAdShowError(-1, "no ad ready to show");
            }

            // A new pass from unit 0 reopens chaining that had stopped at the end of the list.
            currentLoadIndex = 0;
            preloadAds();
            return;
        }

        LogUtils.d(TAG, "Showing best ad: " + bestAd.maxAd.getAdUnitId() + ", price: " + bestAd.price);

        bestAd.ad.showAd(mLocation, mActivity);
    }

    private void scheduleCacheCheck() {
        handler.postDelayed(() -> {
            long currentTime = System.currentTimeMillis();
            // With the lockout stamped at time T, the first check that runs more than 1,800,000 ms
            // after T clears both fields, and loading resumes.
            if (loadFailedTime > 0) {
                if (currentTime - loadFailedTime > LOAD_ADS_FAILED_CHECK_INTERVAL) {
                    loadFailedCount = 0;
                    loadFailedTime = 0;
                }
            }

            for (Map.Entry<String, CacheAd> entry : cachedAds.entrySet()) {
                CacheAd cacheAd = entry.getValue();
                // A unit still loading is also not ready, so each two-minute run queues it again
                // until it loads.
                if (!cacheAd.isReady || (currentTime - cacheAd.lastLoadTime > AD_CACHE_TIMEOUT)) {
                    LogUtils.d(TAG, entry.getKey() + " cached ad expired or not ready, reloading.");
                    enqueueLoadTask(entry.getKey());
                }
            }

            scheduleCacheCheck(); // 重新调度检查
        }, CHECK_INTERVAL);
    }

    private boolean isLowMemory() {
        // 获取 ActivityManager
        ActivityManager activityManager = (ActivityManager) mActivity.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        // 获取内存信息
        activityManager.getMemoryInfo(memoryInfo);

        // 打印低内存阈值
        LogUtils.d(TAG, "低内存阈值：" + memoryInfo.threshold / 1024 / 1024 + " MB");

        // lowMemory is the system's low-memory flag. The threshold logged above is in bytes, and
        // dividing it twice by 1024 gives MB.
        return memoryInfo.lowMemory;
    }

    private boolean isWifiConnected() {
        String network = NetworkUtils.getNetworkType(mActivity);
        return network.equals("WIFI");
    }

    /**
     * One unit's ad and its last load. Written on the load executor and the main thread.
     */
    static class CacheAd {
        MaxRewardedAd ad;
        /**
         * The last loaded MaxAd. The show log reads its unit id.
         */
        volatile MaxAd maxAd;
        volatile boolean isReady;
        volatile long lastLoadTime;
        volatile double price;
    }
}
