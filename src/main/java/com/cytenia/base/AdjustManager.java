/*
 * Wraps the Adjust SDK in a lazily created singleton. init reads cached EEA consent flags and
 * sends them to Adjust as Google DMA sharing options. It then configures Adjust with the app token
 * loaded by the constructor and the debug mode of ZeusOSSDK, forwards activity resume and pause to
 * Adjust, and fetches the Google advertising ID asynchronously. Event, ad revenue and consent
 * calls each build one Adjust object and send it at once. Attribution reaches callers two ways:
 * pushed through the callback given to init, or pulled with getAttribution. Both are copied into
 * AdjustAttributionData.
 */
package com.cytenia.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.text.TextUtils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;
import com.adjust.sdk.OnDeviceIdsRead;
import com.cytenia.base.analytics.debug.DebugLogManager;
import com.cytenia.base.api.AdPlatform;
import com.cytenia.base.common.cache.ZeusCache;
import com.cytenia.base.common.utils.LogUtils;

import java.util.Iterator;
import java.util.Map;

public class AdjustManager {

    private static final String logTag = "com.cytenia.base.AdjustManager";
    private static final Object instanceLock = new Object();
    /**
     * Volatile together with the double check under instanceLock means a thread that skips the
     * lock still sees a fully constructed instance.
     */
    private static volatile AdjustManager instance;

    /**
     * Written only by the asynchronous Google ad ID callback set up in init, so getGoogleAdid
     * returns null until that callback has run.
     */
    private String googleAdid;

    private AdjustManager() {
        // Tokens are loaded here, so getAppToken in init always finds them, since init is
        // reachable only through getInstance.
        AdjustEventTokens.load();
    }

    public static AdjustManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AdjustManager();
                }
            }
        }
        return instance;
    }

    public void trackAdRevenue(double revenue, String currency, AdPlatform adPlatform, String adUnitId, String adPlacementId, String network_name) {
        // adPlatform must be non-null because this log line calls getValue on it.
        LogUtils.d(logTag, "adjust trackAdRevenue revenue = " + revenue + "; currency = " + currency + "; platform = " + adPlatform.getValue());

        // Every platform other than ADMOB, not just AppLovin, is reported under the AppLovin MAX
        // source name.
        AdjustAdRevenue adjustAdRevenue = new AdjustAdRevenue(adPlatform == AdPlatform.ADMOB ? "admob_sdk" : "applovin_max_sdk");
        adjustAdRevenue.setRevenue(revenue, currency);
        adjustAdRevenue.setAdRevenueNetwork(network_name);
        adjustAdRevenue.setAdRevenueUnit(adUnitId);
        adjustAdRevenue.setAdRevenuePlacement(adPlacementId);
        Adjust.trackAdRevenue(adjustAdRevenue);
    }

    public void init(Application application, Map<String, String> eventTokens, final AdjustAttributionCallback callback) {
        String appToken = AdjustEventTokens.getAppToken();
        LogUtils.i(logTag, "init Adjust SDK " + Adjust.getSdkVersion());
        LogUtils.d(logTag, "[init Adjust] appToken = " + appToken + "; event tokens = " + eventTokens.keySet());

        //处理eea ump逻辑
        String eeaFlag = ZeusCache.getInstance().getString("cytenia_eea_region");
        String eeaConsentResult = ZeusCache.getInstance().getString("cytenia_eea_consent_result");
        LogUtils.d(logTag, "eeaFlag = " + eeaFlag + "; eeaConsentResult = " + eeaConsentResult);

        boolean isEea = false;
        boolean adPersonalizationAdUserData = true;
        // Only the exact flag "1" marks the user as in the EEA, and only then does a consent
        // result of "0" withhold personalization. For example, flag "1" with result "0" gives
        // isEea true and adPersonalizationAdUserData false.
        if (!TextUtils.isEmpty(eeaFlag) && eeaFlag.equals("1")) {
            isEea = true;

            if (eeaConsentResult.equals("0")) {
                adPersonalizationAdUserData = false;
            }
        }
        reportUserUmpConsentResult(isEea, adPersonalizationAdUserData);

        // Environment and log level are read once here, so a later setDebugMode call does not
        // change an Adjust instance that is already configured.
        String appEnv = ZeusOSSDK.getInstance().isDebugMode() ? AdjustConfig.ENVIRONMENT_SANDBOX : AdjustConfig.ENVIRONMENT_PRODUCTION;
        AdjustConfig config = new AdjustConfig(application.getApplicationContext(), appToken, appEnv);
        config.setLogLevel(ZeusOSSDK.getInstance().isDebugMode() ? LogLevel.VERBOSE : LogLevel.INFO);
        //Adjust归因回调
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                LogUtils.d(logTag, "[Adjust onAttributionChanged] " + attribution);
                // A null attribution is only logged, and the caller's callback is not invoked.
                if (attribution != null) {
                    LogUtils.d(logTag, "[Adjust attribution info] " + attribution.toString());

                    String network = attribution.network;
                    String campaign = attribution.campaign;
                    String adgroup = attribution.adgroup;
                    String creative = attribution.creative;

                    AdjustAttributionData data = new AdjustAttributionData();
                    data.setNetwork(network);
                    data.setCampaign(campaign);
                    data.setAdgroup(adgroup);
                    data.setCreative(creative);

                    // The callback passed to init may be null, in which case attribution is only
                    // available by polling getAttribution.
                    if (callback != null) callback.onAttributionChanged(data);
                }
            }
        });

        Adjust.onCreate(config);
        // Every activity resume and pause in the app is forwarded to Adjust by this listener for
        // as long as the application lives.
        application.registerActivityLifecycleCallbacks(new AdjustLifecycleCallbacks());
        Adjust.getGoogleAdId(application.getApplicationContext(), new OnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String googleAdId) {
                LogUtils.d(logTag, "[onGoogleAdIdRead] " + googleAdId);
                googleAdid = googleAdId;
                // DebugLogManager is initialised only once the ad ID arrives, so it receives the
                // real ID rather than null.
                DebugLogManager.getInstance().init(googleAdid, appToken, Adjust.getSdkVersion());
            }
        });
    }

    public void trackEvent(String eventToken) {
        trackEvent(eventToken, null);
    }

    public void trackEvent(String eventToken, Map<String, Object> data) {
        AdjustEvent event = new AdjustEvent(eventToken);

        // A null or empty map sends the event with no partner parameters.
        if (data != null && !data.isEmpty()) {
            Iterator<Map.Entry<String, Object>> it = data.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<String, Object> entry = it.next();

                LogUtils.d(logTag, "adjust addPartnerParameter " + entry.getKey() + " = " + entry.getValue());
                // Every value must be a String; any other type throws ClassCastException here, and
                // the event is then never tracked.
                event.addPartnerParameter(entry.getKey(), (String) entry.getValue());
            }
        }

        Adjust.trackEvent(event);
    }

    public void reportUserUmpConsentResult(boolean inEEA, boolean result) {
        LogUtils.d(logTag, "[adjust reportUserUmpConsentResult] " + inEEA + "; " + result);

        AdjustThirdPartySharing adjustThirdPartySharing = new AdjustThirdPartySharing(null);
        // Non-EEA users always get eea "0" with both Google DMA flags "1". The flags drop to "0"
        // only when inEEA is true and result is false. For example, (true, false) sends 1/0/0.
        adjustThirdPartySharing.addGranularOption("google_dma", "eea", inEEA ? "1" : "0");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_personalization", (inEEA && !result) ? "0" : "1");
        adjustThirdPartySharing.addGranularOption("google_dma", "ad_user_data", (inEEA && !result) ? "0" : "1");
        Adjust.trackThirdPartySharing(adjustThirdPartySharing);
    }

    public String getAdjustAdid() {
        return Adjust.getAdid();
    }

    public AdjustAttributionData getAttribution() {
        AdjustAttribution attribution = Adjust.getAttribution();
        // Stays null when Adjust has no attribution yet; getUserSource and getUserSourceAdgroup in
        // ZeusOSSDK turn that into an empty string.
        AdjustAttributionData data = null;
        if (attribution != null){
            data = new AdjustAttributionData();
            data.setNetwork(attribution.network);
            data.setCampaign(attribution.campaign);
            data.setAdgroup(attribution.adgroup);
            data.setCreative(attribution.creative);
        }
        return data;
    }

    public String getGoogleAdid() {
        return googleAdid;
    }

    /**
     * Only resume and pause matter to Adjust session tracking; the other lifecycle hooks are
     * deliberately left empty.
     */
    private final static class AdjustLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
            LogUtils.d(logTag, "Adjust onResume");
            Adjust.onResume();
        }

        @Override
        public void onActivityPaused(Activity activity) {
            LogUtils.d(logTag, "Adjust onPause");
            Adjust.onPause();
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }
}
