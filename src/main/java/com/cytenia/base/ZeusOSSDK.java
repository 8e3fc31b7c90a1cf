/*
 * Public entry point of the base SDK, held as a lazily created singleton. init stores the
 * application context, builds a main-thread Handler, and registers activity tracking. It then
 * starts the task executor, cache, parameter store and analytics, and hands the remaining setup to
 * InitDispatcher. Most other methods delegate straight to AdjustManager, AdStatsStore,
 * AnalyticsManager, SdkParams or TaskExecutor. The methods that use the stored context or Handler
 * depend on init having run: runOnMainThread drops work before it, and launchGooglePlayMarket only
 * logs an error. Debug mode starts on and is read by AdjustManager when it configures Adjust.
 */
package com.cytenia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cytenia.base.analytics.debug.DebugLogManager;
import com.cytenia.base.analytics.taichi.TaichiReportManager;
import com.cytenia.base.api.BaseSDKInitFinishCallback;
import com.cytenia.base.api.lifecycle.ActivityLifecycleAdapter;
import com.cytenia.base.api.lifecycle.ActivityLifecycleManager;
import com.cytenia.base.common.cache.ZeusCache;
import com.cytenia.base.common.utils.AppUtils;
import com.cytenia.base.common.utils.LogUtils;

public class ZeusOSSDK {
    private static final String logTag = "com.cytenia.base.ZeusOSSDK";
    private static final Object instanceLock = new Object();

    /**
     * Starts true, and only a call to setDebugMode with priority set can switch it off.
     */
    private boolean debugMode = true;

    private Context context;

    private Handler mainHandler;

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile ZeusOSSDK instance;

    private ZeusOSSDK() {}

    public static ZeusOSSDK getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new ZeusOSSDK();
                }
            }
        }
        return instance;
    }

    public void addLifecycleListener(ActivityLifecycleAdapter activityListener) {
        ActivityLifecycleManager.getInstance().addActivityLifecycleListener(activityListener);

    }

    public void checkUserUmpConsentResult(boolean inEEA, Activity activity) {
        // Reads the IAB TCF purpose-consent string, where each character is one purpose, from the
        // default shared preferences. A missing key yields an empty string.
        String purposeConsents = PreferenceManager.getDefaultSharedPreferences(activity).getString("IABTCF_PurposeConsents", "");
        LogUtils.d(logTag, "[checkUserUmpConsentResult] purposeConsents = " + purposeConsents);
        boolean result = true;
        // With no stored string, consent is assumed granted. Otherwise only purpose one counts, so
        // "0111" gives false and "1000" gives true.
        if (!purposeConsents.isEmpty()) {
            String purposeOneString = String.valueOf(purposeConsents.charAt(0));
            LogUtils.d(logTag, "[checkUserUmpConsentResult] purposeOneString = " + purposeOneString);
            result = purposeOneString.equals("1");
        }
        // Routes to AnalyticsManager.setEeaConsent, not to the Adjust consent reporting in
        // AdjustManager.
        reportUserUmpConsentResult(inEEA, result);
    }

    public Activity getActivity() {
        return ActivityLifecycleManager.getInstance().getActivity();
    }

    public String getAdjustAdid() {
        String adid = AdjustManager.getInstance().getAdjustAdid();
        LogUtils.d(logTag, "adjust adid = " + adid);
        return adid;
    }

    public double getAdsLTV() {
        return AdStatsStore.getInstance().getAdsLTV();
    }

    public int getAppVersionCode() {
        return AppUtils.getAppVersionCode(context);
    }

    public String getAppVersionName() {
        return AppUtils.getAppVersion(context);
    }

    public String getAppkey() {
        return SdkParams.getAppkey();
    }

    public boolean getCheatFlag() {
        return AdStatsStore.getInstance().getCheatFlag();
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * google adid
     */
    public String getGoogleAdid() {
        return AdjustManager.getInstance().getGoogleAdid();
    }

    public String getIAAParams() {
        return SdkParams.getIAAParams();
    }

    public String getIAPParams() {
        return SdkParams.getIAPParams();
    }

    public String getOfferWallParams() {
        return SdkParams.getOfferWallParams();
    }

    public int getPayCount() {
        return AdStatsStore.getInstance().getPayCount();
    }

    public double getPurchaseLTV() {
        return AdStatsStore.getInstance().getPurchaseLTV();
    }

    public int getRVCount() {
        return AdStatsStore.getInstance().getRVCount();
    }

    public String getUserId() {
        return AnalyticsManager.getInstance().getUserId();
    }

    public String getUserSource() {
        // Falls back to an empty string when Adjust has no attribution yet, so callers never
        // receive null from this path.
        AdjustAttributionData data = AdjustManager.getInstance().getAttribution();
        if (data != null) {
            return data.getNetwork();
        }

        return "";
    }

    public String getUserSourceAdgroup() {
        AdjustAttributionData data = AdjustManager.getInstance().getAttribution();
        if (data != null) {
            return data.getAdgroup();
        }

        return "";
    }

    /**
     * Kept alongside getCyteNiaSdkVersionName, which init also reports to DebugLogManager.
     */
    public int getCyteNiaSdkVersion() {
        return 11410;
    }

    public String getCyteNiaSdkVersionName() {
        return "1.14.1";
    }

    public void init(Application application, BaseSDKInitFinishCallback initCallback) {
        // The application context is stored first, so later getters keep no reference to a
        // particular Activity.
        this.context = application.getApplicationContext();
        // Bound to the main looper, so runnables posted through runOnMainThread execute on the UI
        // thread.
        this.mainHandler = new Handler(Looper.getMainLooper());
        application.registerActivityLifecycleCallbacks(ActivityLifecycleManager.getInstance());

        TaskExecutor.getInstance().init();
        ZeusCache.getInstance().init(context);
        SdkParams.init(context);

        AnalyticsManager.getInstance().init(application);

        try {
            // Taichi reporting, the attribution filter and the stats load run only when
            // InitDispatcher fires onInit, and initCallback is signalled after them.
            InitDispatcher.getInstance().register(new InitCallback() {
                @Override
                public void onInit() {
                    TaichiReportManager.getInstance().init();
                    AdjustAttributionFilter.getInstance().start();
                    AdStatsStore.getInstance().load();

                    if (initCallback != null) {
                        initCallback.onInitFinish();
                    }
                }
            });
        } catch (IllegalStateException e) {
            // If registration is refused, the caller is still told init finished, but the three
            // deferred setup steps are skipped.
            if (initCallback != null) {
                initCallback.onInitFinish();
            }
        }

        // Logged synchronously, before the deferred onInit steps have necessarily run.
        DebugLogManager.getInstance().logSdk(DebugLogManager.LogType.YUNBUSDK, "cytenia_base", true, getCyteNiaSdkVersionName(), "");
    }

    public boolean isDebugMode() {
        return debugMode;
    }

    public void launchGooglePlayMarket() {
        if (context != null) {
            AppUtils.launchGooglePlayMarket(context);
        } else {
            LogUtils.e(logTag, "[launchGooglePlayMarket] context is null");
        }
    }

    public void onAdEvent(String eventName, Bundle params) {
        AnalyticsManager.getInstance().logFirebaseEvent(eventName, params);
    }

    public void onAdsRevenue(String eventName, Bundle params) {
        AnalyticsManager.getInstance().logAdsRevenueEvent(eventName, params);
    }

    public void onPayEvent(String eventName, Bundle params) {
        //IAP事件
        AnalyticsManager.getInstance().logFirebaseOnly(eventName, params);
    }

    public void post(Runnable runnable) {
        TaskExecutor.getInstance().execute(runnable);
    }

    public void post(Runnable runnable, long delayInMillis) {
        TaskExecutor.getInstance().executeDelayed(runnable, delayInMillis);
    }

    public void reportUserUmpConsentResult(boolean inEEA, boolean result) {
        AnalyticsManager.getInstance().setEeaConsent(inEEA, result);
    }

    public void runOnMainThread(Runnable runnable) {
        // Before init the handler is null, so the runnable is silently dropped rather than queued.
        if (this.mainHandler != null) {
            this.mainHandler.post(runnable);
        }
    }

    public void runOnMainThread(Runnable runnable, long delayInMillis) {
        if (this.mainHandler != null) {
            this.mainHandler.postDelayed(runnable, delayInMillis);
        }
    }

    public void saveAdsLTV(long micros) {
        // Converts micros to whole units with double division, so 2,500,000 micros is stored as
        // 2.5, not truncated to 2.
        AdStatsStore.getInstance().setAdsLTV(micros / 1000000d);
    }

    public void savePayCount() {
        AdStatsStore.getInstance().incrementPayCount();
    }

    public void savePurchaseLTV(double value) {
        AdStatsStore.getInstance().setPurchaseLTV(value);
    }

    public void saveRVCount() {
        AdStatsStore.getInstance().incrementRVCount();
    }

    public void setCheatFlag(boolean flag) {
        AdStatsStore.getInstance().setCheatFlag(flag);
    }

    public void setDebugMode(boolean debug, boolean priority) {
        // A non-priority request to turn debug off is ignored while debug is on. For example,
        // (false, false) leaves it true, whereas (false, true) turns it off and (true, false)
        // turns it on.
        if (!priority && !debug && debugMode) return;

        debugMode = debug;
    }

    public boolean userSourceIsCpeNetwork() {
        // An empty string is passed when there is no attribution yet, and AdjustAttributionFilter
        // decides how to treat it.
        String userSourceStr = getUserSource();
        return AdjustAttributionFilter.getInstance().isCpeNetwork(userSourceStr);
    }
}
