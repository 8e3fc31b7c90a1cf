/*
 * Drives AdsManager on a Robolectric activity, steering MaxAd, MaxRewardedAd, ConsentInformation
 * and Adjust through their static switches and recording lists. Each test builds a manager with
 * start, then lets the reward ad's load executor and the main looper run through step or settle.
 * It then asserts on the callback tokens gathered in log. Reflection clears the manager singletons
 * before each test and moves showStartTime back so that a show appears to have lasted longer.
 */
package com.cytenia.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.cytenia.ads.api.listener.BannerAdListener;
import com.cytenia.ads.api.listener.InterstitialAdListener;
import com.cytenia.ads.api.listener.RewardAdLoadListener;
import com.cytenia.ads.api.listener.RewardVideoAdListener;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.cache.ZeusCache;
import com.google.android.ump.ConsentInformation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import host.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest {
    private ActivityController<Activity> controller;
    private Activity activity;
    /**
     * Each listener appends a short token with a trailing comma, so a whole callback order can be
     * asserted as one string.
     */
    private final StringBuilder log = new StringBuilder();
    /**
     * Counts init-completion callbacks across the whole test, including those from managers made
     * by later start calls.
     */
    private int finished;

    @Before
    public void setUp() throws Exception {
        // The manager singletons are nulled next, so each test builds new RewardVideoManager and
        // InterstitialAdManager instances instead of reusing an earlier test's.
        ZeusOSSDK.getInstance().init(RuntimeEnvironment.getApplication(), null);
        set(RewardVideoManager.class, null, "instance", null);
        set(InterstitialAdManager.class, null, "instance", null);
        // These switches are static and outlive a test, so per-unit revenue and failure settings
        // are cleared and the reward, close and EEA switches go back to their defaults.
        MaxAd.resetUnits();
        MaxRewardedAd.userEarnsReward = true;
        MaxRewardedAd.userClosesAd = true;
        ConsentInformation.inEea = false;
        Adjust.trackedAdRevenues.clear();
        // setup() takes the activity through create, start and resume, so it is in front when ads
        // show.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
    }

    /**
     * Reads a private field by reflection; o is null for a static field.
     */
    private static Object get(Class<?> c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Class<?> c, Object o, String name, Object v) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, v);
    }

    /**
     * Puts a key into the "iaa" object of TestHost.settings(); the tests call this before start.
     */
    private static void iaa(String key, Object value) throws Exception {
        TestHost.settings().getJSONObject("iaa").put(key, value);
    }

    // Waits for the reward ad's load thread, then runs what it posted (and what is due in ms).
    private static void step(long ms) throws Exception {
        // rewardVideoAd is null until a reward manager has made one, and then only the looper
        // runs.
        Object ad = get(RewardVideoManager.class, RewardVideoManager.getInstance(), "rewardVideoAd");
        // Blocking on an empty task lets the executor reach it first, so on a single-thread
        // executor the earlier load work has finished before the looper runs what that work
        // posted.
        if (ad != null) {
            ((ExecutorService) get(ad.getClass(), ad, "executor")).submit(() -> { }).get();
        }
        // Moves the main looper's clock forward by ms and runs every task that falls due in that
        // window.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static void settle() throws Exception {
        // Eight steps of 300 ms give 2400 ms of looper time, with the load executor drained before
        // each step.
        for (int i = 0; i < 8; i++) step(300);
    }

    private AdsManager start() throws Exception {
        AdsManager ads = new AdsManager();
        ads.setAdUnitIds(Arrays.asList("rv_unit_a", "banner_unit"));
        ads.setRewardAdLoadListener(new RewardAdLoadListener() {
            public void onRewardAdReady() { log.append("ready,"); }
            public void onRewardAdLoadFailed(int code, String message) { log.append("failed,"); }
        });
        // The lambda counts completions in finished, so both repeated and immediate completions
        // show up in the asserts.
        ads.init(activity, () -> finished++);
        // Runs only what is already posted, without moving the clock.
        ShadowLooper.idleMainLooper();
        return ads;
    }

    private final RewardVideoAdListener rewardListener = new RewardVideoAdListener() {
        public void onAdError(int code, String message) { log.append("error").append(code).append(','); }
        public void onAdShow() { log.append("show,"); }
        public void onVideoPlayStart() { log.append("start,"); }
        public void onVideoPlayFinish() { log.append("finish,"); }
        public void onAdClose(boolean rewarded) { log.append("close:").append(rewarded).append(','); }
    };

    private final InterstitialAdListener interListener = new InterstitialAdListener() {
        public void onAdError(int code, String message) { log.append("ierror").append(code).append(','); }
        public void onAdShow() { log.append("ishow,"); }
        public void onAdClose() { log.append("iclose,"); }
    };

    private final BannerAdListener bannerListener = new BannerAdListener() {
        public void onAdError(int code, String message) { log.append("berror").append(code).append(','); }
        public void onAdLoaded() { log.append("bloaded,"); }
    };

    private int count(String what) {
        // Example: the log "ready,failed,ready," split on "ready," with limit -1 gives ["",
        // "failed,", ""], three parts, so the count is 2. The argument is a regex, so special
        // characters in it would need escaping.
        return log.toString().split(what, -1).length - 1;
    }

    @Test
    public void initGathersConsentStartsPluginOnceAndMakesConfiguredManagers() throws Exception {
        // In the EEA with a stored answer, consent is gathered during init, and the cached result
        // under cytenia_eea_consent_result is "0".
        ConsentInformation.inEea = true;
        ConsentInformation.userAnswer = "0111111111";
        // With an empty banner id, the later loadBannerAd reports neither bloaded nor berror.
        iaa("banner_id", "");
        AdsManager ads = start();
        settle();
        assertEquals(1, finished);
        assertTrue(ads.isEEA());
        assertEquals("0", ZeusCache.getInstance().getString("cytenia_eea_consent_result"));
        assertTrue(ads.isRewardVideoReady());
        assertTrue(ads.isInterstitialReady());
        ads.loadBannerAd(activity, Gravity.BOTTOM, bannerListener);
        ShadowLooper.idleMainLooper();
        // Only the readies are stripped, so any failed, banner or other callback would show up
        // here.
        assertEquals("", log.toString().replaceAll("ready,", ""));
        // A second init on the same manager does not call its callback again, so finished stays 1.
        ads.init(activity, () -> finished++);
        settle();
        assertEquals(1, finished);

        // With ad_platform set to admob, start completes without any settle (finished becomes 2),
        // and neither ad type becomes ready.
        iaa("ad_platform", "admob");
        AdsManager none = start();
        assertEquals(2, finished);
        assertFalse(none.isRewardVideoReady());
        assertFalse(none.isInterstitialReady());
    }

    @Test
    public void rewardVideoNotReadyLoadsThenReportsRewardCloseAndBackInFront() throws Exception {
        // While lowMemory is set, each load pass in this test reports a single ready; after it is
        // cleared at the end, a pass reports three.
        ActivityManager.MemoryInfo low = new ActivityManager.MemoryInfo();
        low.lowMemory = true;
        ActivityManager memory = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(memory).setMemoryInfo(low);
        MaxAd.setUnitLoadFails("rv_unit_a", true);
        AdsManager ads = start();
        settle();
        assertEquals("failed,", log.toString());
        MaxAd.setUnitLoadFails("rv_unit_a", false);
        // Showing while nothing is ready reports error20004 and starts a load, whose ready
        // follows.
        ads.showRewardVideoAd(activity, "shop", rewardListener);
        settle();
        assertEquals("failed,error20004,ready,", log.toString());

        log.setLength(0);
        ads.showRewardVideoAd(activity, "shop", rewardListener);
        settle();
        MaxRewardedAd.userEarnsReward = false;
        ads.showRewardVideoAd(activity, "shop", rewardListener);
        settle();
        // With no reward, finish is missing and close reports false; every close is followed by a
        // ready from the reload.
        assertEquals("start,show,finish,close:true,ready,start,show,close:false,ready,", log.toString());

        log.setLength(0);
        // The ad now never closes by itself, so only the time since showStartTime can end it.
        MaxRewardedAd.userClosesAd = false;
        ads.showRewardVideoAd(activity, "shop", rewardListener);
        settle();
        RewardVideoManager rvm = RewardVideoManager.getInstance();
        // Backdating showStartTime by 15 s and returning to the front ends nothing. At 21 s a
        // close follows within two returns, and it reports true even though userEarnsReward is
        // still false.
        long shown = (long) get(RewardVideoManager.class, rvm, "showStartTime");
        set(RewardVideoManager.class, rvm, "showStartTime", shown - 15000);
        controller.pause().resume();
        settle();
        assertEquals("start,show,", log.toString());
        set(RewardVideoManager.class, rvm, "showStartTime", shown - 21000);
        controller.pause().resume();
        settle();
        controller.pause().resume();
        settle();
        assertEquals("start,show,close:true,", log.toString());

        // The stuck show left its unit marked ready with no ad behind it: the show fails, and a
        // new pass loads every unit.
        log.setLength(0);
        shadowOf(memory).setMemoryInfo(new ActivityManager.MemoryInfo());
        ads.showRewardVideoAd(activity, "shop", rewardListener);
        settle();
        // error-1 is the failed show, and the three readies come from the fresh load pass.
        assertEquals("error-1,ready,ready,ready,", log.toString());
    }

    @Test
    public void maxUnitsLoadOneAfterAnotherAndBestRevenueIsShown() throws Exception {
        MaxAd.setUnitRevenue("rv_unit_a", 0.001);
        MaxAd.setUnitRevenue("rv_unit_b", 0.005);
        MaxAd.setUnitRevenue("rv_unit_c", 0.002);
        AdsManager ads = start();
        // Outside the EEA the cached region is "0".
        assertFalse(ads.isEEA());
        assertEquals("0", ZeusCache.getInstance().getString("cytenia_eea_region"));
        // After 1000 ms, each further 60 ms brings exactly one more ready, so the three units load
        // one after another rather than together.
        step(1000);
        for (int k = 1; k <= 3; k++) {
            step(60);
            assertEquals(k, count("ready,"));
        }
        // The screen was made anew after the ads were set up: the ad shows on the new one.
        controller.pause().stop().destroy();
        ads.showRewardVideoAd(Robolectric.buildActivity(Activity.class).setup().get(), "shop", rewardListener);
        settle();
        AdjustAdRevenue paid = Adjust.trackedAdRevenues.get(0);
        // Of the revenues 0.001, 0.005 and 0.002, the unit with 0.005 is the one shown, as the
        // first tracked revenue proves.
        assertEquals("rv_unit_b", paid.adRevenueUnit);
        assertEquals(0.005, paid.revenue, 1e-9);
    }

    @Test
    public void tenLoadFailuresStopLoading() throws Exception {
        for (String unit : new String[] {"rv_unit_a", "rv_unit_b", "rv_unit_c"}) {
            MaxAd.setUnitLoadFails(unit, true);
        }
        start();
        settle();
        // Each unit fails once in the first pass, giving 3 failures.
        assertEquals(3, count("failed,"));
        for (int i = 0; i < 6; i++) {
            // step(120000) reaches the next two-minute check, and step(0) drains the load thread
            // and what it posted. Failures total 3, 6, 9 and then 12 in the third round, where the
            // tenth falls, and rounds four to six add none.
            step(120000);
            step(0);
        }
        // Checks every 2 minutes retry all three until the tenth failure.
        assertEquals(12, count("failed,"));
    }

    @Test
    public void bannerAndInterstitialNeedNetworkLoadShowAndHide() throws Exception {
        AdsManager ads = start();
        settle();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With Wi-Fi disconnected, both loads fail at once with code -1, before any looper run.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.DISCONNECTED));
        ads.loadBannerAd(activity, Gravity.BOTTOM, bannerListener);
        ads.loadInterstitialAd(activity, "level_end", interListener);
        assertEquals("berror-1,ierror-1,", log.toString().replaceAll("ready,", ""));

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null,
                ConnectivityManager.TYPE_WIFI, 0, true, android.net.NetworkInfo.State.CONNECTED));
        log.setLength(0);
        ads.loadBannerAd(activity, Gravity.BOTTOM, bannerListener);
        // Still ready from the load made during the settle before the network went down.
        assertTrue(ads.isInterstitialReady());
        ads.loadInterstitialAd(activity, "level_end", interListener);
        settle();
        // The interstitial shows and closes before the banner's load is reported.
        assertEquals("ishow,iclose,bloaded,", log.toString());
        // Ready again after the close, so a new interstitial loaded during settle.
        assertTrue(ads.isInterstitialReady());
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner is the last child added to the content view.
        View banner = content.getChildAt(content.getChildCount() - 1);
        assertTrue(banner instanceof MaxAdView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        ads.hideBanner();
        assertEquals(View.GONE, banner.getVisibility());

        // With passive_ads_switch set to 2 and a fresh InterstitialAdManager, nothing loads ahead:
        // the first request fails with 20004 and starts a load, and the interstitial is ready
        // afterwards.
        iaa("passive_ads_switch", 2);
        set(InterstitialAdManager.class, null, "instance", null);
        AdsManager passive = start();
        settle();
        assertFalse(passive.isInterstitialReady());
        log.setLength(0);
        passive.loadInterstitialAd(activity, "level_end", interListener);
        settle();
        assertEquals("ierror20004,", log.toString());
        assertTrue(passive.isInterstitialReady());
    }

    @Test
    public void paidRevenueReachesAdsLtvAndAdjust() throws Exception {
        MaxAd.setUnitRevenue("rv_unit_a", 0.004);
        MaxAd.setUnitRevenue("rv_unit_b", 0.004);
        MaxAd.setUnitRevenue("rv_unit_c", 0.004);
        MaxAd.setUnitRevenue("inter_unit", 0.0015);
        AdsManager ads = start();
        settle();
        double before = ZeusOSSDK.getInstance().getAdsLTV();
        ads.showRewardVideoAd(activity, "shop", rewardListener);
        ads.loadInterstitialAd(activity, "level_end", interListener);
        settle();
        // 0.004 from the shown reward unit plus 0.0015 from the interstitial adds 0.0055 to ads
        // LTV.
        assertEquals(before + 0.0055, ZeusOSSDK.getInstance().getAdsLTV(), 1e-9);
        // One Adjust revenue is tracked per paid ad, in show order: the reward first and the
        // interstitial second.
        assertEquals(2, Adjust.trackedAdRevenues.size());
        AdjustAdRevenue inter = Adjust.trackedAdRevenues.get(1);
        assertEquals("applovin_max_sdk", inter.source);
        assertEquals("inter_unit", inter.adRevenueUnit);
        assertEquals(0.0015, inter.revenue, 1e-9);
    }
}
