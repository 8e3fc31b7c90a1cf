/*
 * Checks ZeusOSSDK, AnalyticsManager and CyteNiaAnalytics together. It covers start-up settings,
 * user ids from the backend or the local fallback, login-day counting, level records, event and
 * revenue routing to Adjust, Firebase and Facebook, consent sharing, and stored stats. Results are
 * read from the recording lists on Adjust, FirebaseAnalytics and AppEventsLogger, and saved data
 * from a fresh AnalyticsStore. Lists and stored records outlive a test, so checks either clear a
 * list first or compare against a count taken at the start.
 */
package com.cytenia.base;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static host.TestHost.settle;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustEvent;
import com.cytenia.base.analytics.api.CyteNiaAnalytics;
import com.cytenia.base.analytics.api.UserIdCallback;
import com.cytenia.base.api.AdPlatform;
import com.cytenia.base.common.cache.ZeusCache;
import com.cytenia.base.common.utils.DateUtils;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import backend.SdkBackendServer;

/**
 * Each test gets a fresh Application (a new install) and starts the SDK on it as the app does,
 * with the backend stand-in running; singletons carry over, so checks use what each test sets.
 */
@RunWith(RobolectricTestRunner.class)
public class ZeusSdkTest {
    private Application app;
    private Activity activity;
    /**
     * Created with a null context; the tests only read its recorded userId, events, params, user
     * properties and consent.
     */
    private final FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(null);

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkBackendServer.start(app);
        // The cheat flag and attribution change which events reach Adjust, and both outlive a
        // test, so they are reset here.
        ZeusOSSDK.getInstance().setCheatFlag(false);
        Adjust.setAttribution(null);
    }

    @After
    public void tearDown() throws Exception {
        Adjust.setAttribution(null);
        // Runs the work a test left behind before the next test starts.
        settle();
    }

    /** Starts the SDK, then the first activity (Adjust's session begins on its resume). */
    private boolean startSdk() throws Exception {
        boolean[] finished = {false};
        ZeusOSSDK.getInstance().init(app, () -> finished[0] = true);
        // Runs what init posted to the main looper before any activity exists.
        shadowOf(getMainLooper()).idle();
        // JUnit makes a new test object for each test, so this builds one activity per test, and
        // repeat calls reuse it.
        if (activity == null) {
            activity = Robolectric.buildActivity(Activity.class).setup().get();
        }
        settle();
        // True only if init's callback had run once everything settled.
        return finished[0];
    }

    private UserRecord user() {
        return AnalyticsManager.getInstance().getLoginRecord();
    }

    private static List<String> adjustTokens() {
        List<String> tokens = new ArrayList<>();
        for (AdjustEvent e : Adjust.trackedEvents) tokens.add(e.eventToken);
        return tokens;
    }

    @Test
    public void initReadsSettingsStartsAdjustGetsUserIdAndRecordsLogin() throws Exception {
        assertTrue(startSdk());
        assertEquals("game_android", ZeusOSSDK.getInstance().getAppkey());
        // The Adjust adid must be 32 characters long.
        assertEquals(32, ZeusOSSDK.getInstance().getAdjustAdid().length());
        assertNotNull(ZeusOSSDK.getInstance().getGoogleAdid());
        String id = ZeusOSSDK.getInstance().getUserId();
        // A backend id is all digits, unlike the local fallback, which is "e_" followed by five
        // digits.
        assertTrue(id, id.matches("\\d+"));
        assertEquals(id, ZeusCache.getInstance().getString("cytenia_user_id"));
        assertEquals(id, firebase.userId);
        assertEquals(id, user().getUserId());
        assertEquals(1, user().getLoginDayCount());
        // The SDK holds the activity built after init, so it picks up activities started later.
        assertSame(activity, ZeusOSSDK.getInstance().getActivity());
    }

    @Test
    public void withoutBackendUserIdFallsBackToLocalId() throws Exception {
        // With the backend unreachable, init still finishes, and the id falls back to a local one.
        SdkBackendServer.stop();
        try {
            assertTrue(startSdk());
            assertTrue(ZeusOSSDK.getInstance().getUserId().matches("e_\\d{5}"));
            assertEquals(1, user().getLoginDayCount());
        } finally {
            // Restarted in finally, so later tests keep a backend even when an assert here fails.
            SdkBackendServer.start(app);
        }
    }

    @Test
    public void userIdReadyAndUserIdBySource() throws Exception {
        List<String> got = new ArrayList<>();
        ZeusOSSDK.getInstance().init(app, null);
        AnalyticsManager.getInstance().onUserIdReady(new Callback(got));
        // A callback registered before any id exists waits.
        assertTrue(got.isEmpty());
        startSdk();
        String id = ZeusOSSDK.getInstance().getUserId();
        // It fires exactly once when the id arrives.
        assertEquals(List.of(id), got);
        AnalyticsManager.getInstance().onUserIdReady(new Callback(got));
        // A callback registered after the id is known fires at once, with no settle needed.
        assertEquals(List.of(id, id), got);

        AnalyticsManager.getInstance().requestUserIdBySource("offerwall", new Callback(got));
        settle();
        String bySource = got.get(2);
        // A source request returns a different id, which then replaces both the SDK's id and the
        // login record's id.
        assertNotEquals(id, bySource);
        assertEquals(bySource, ZeusOSSDK.getInstance().getUserId());
        assertEquals(bySource, user().getUserId());
    }

    @Test
    public void loginDayCount() throws Exception {
        startSdk();
        UserRecord first = user();
        assertEquals(1, first.getLoginDayCount());
        // Later starts at set server times, so no midnight falls between them by chance: noon of
        // the first login's day, then noon of the next day.
        Calendar noon = Calendar.getInstance();
        noon.setTimeInMillis(first.getFirstLoginTime());
        noon.set(Calendar.HOUR_OF_DAY, 12);
        try {
            DateUtils.setServerTime(noon.getTimeInMillis());
            ZeusOSSDK.getInstance().init(app, null);
            settle();
            // Same calendar day as the first login, so the count stays 1.
            assertEquals(1, user().getLoginDayCount());
            noon.add(Calendar.DAY_OF_YEAR, 1);
            DateUtils.setServerTime(noon.getTimeInMillis());
            ZeusOSSDK.getInstance().init(app, null);
            settle();
            // The next day raises the count to 2, keeps the first login time and moves the last
            // login time to at least the new noon.
            assertEquals(2, user().getLoginDayCount());
            assertEquals(first.getFirstLoginTime(), user().getFirstLoginTime());
            assertTrue(user().getLastLoginTime() >= noon.getTimeInMillis());
        } finally {
            // Server time is set back so later tests see real time.
            DateUtils.setServerTime(System.currentTimeMillis());
        }
    }

    @Test
    public void levels() throws Exception {
        startSdk();
        CyteNiaAnalytics sdk = CyteNiaAnalytics.getInstance();
        // Taken before the calls because the level count persists across tests.
        int levels = user().getLevelCount();
        Adjust.trackedEvents.clear();
        // Enter, two wins and a failure on level 5, then a win on level 6, which was never
        // entered. The asserts below expect one win and state 1 for level 5, no record for level
        // 6, one more level in the count, and a single Adjust event.
        sdk.onLevelEnter("main", "5");
        sdk.onLevelWin("main", "5", 30);
        sdk.onLevelWin("main", "5", 30);
        AnalyticsManager.getInstance().logLevelFailed("main", "5", 9);
        sdk.onLevelWin("main", "6", 30);
        settle();
        // A new AnalyticsStore reads what was saved rather than the manager's memory.
        AnalyticsStore store = new AnalyticsStore();
        store.init(app);
        LevelRecord level = store.getLevelRecord("main", "5");
        assertEquals(1, level.getWinCount());
        assertEquals(1, level.getState());
        assertNull(store.getLevelRecord("main", "6"));
        assertEquals(levels + 1, user().getLevelCount());
        assertEquals(1, Adjust.trackedEvents.size());
        assertEquals(Map.of("level_id", "main_5"), Adjust.trackedEvents.get(0).partnerParameters);
        assertTrue(AppEventsLogger.events.get(AppEventsLogger.events.size() - 1).contains("fb_level=main_5"));

        sdk.onUserLv(7);
        // A lower level after 7 lowers neither the stored level nor Firebase's userLv property.
        sdk.onUserLv(3);
        settle();
        assertEquals(7, user().getUserLevel());
        assertEquals("7", firebase.userProperties.get("userLv"));
    }

    @Test
    public void eventRouting() throws Exception {
        startSdk();
        CyteNiaAnalytics sdk = CyteNiaAnalytics.getInstance();
        Adjust.trackedEvents.clear();
        Bundle params = new Bundle();
        params.putString("from", "shop");
        sdk.logCustomEvent("no_energy");
        sdk.logCustomEvent("Level_10", params);
        sdk.logCustomEvent("level_win");
        // no_energy has no Adjust token but reaches Firebase and Facebook, while Level_10 and
        // level_win each send one token, in call order.
        assertEquals(List.of("lv10zm", "lw4k2p"), adjustTokens());
        // The Bundle's params reach Firebase under the event's name.
        assertEquals("shop", firebase.lastParams.get("Level_10").getString("from"));
        assertTrue(firebase.events.contains("no_energy"));
        assertTrue(AppEventsLogger.events.contains("no_energy"));

        ZeusOSSDK.getInstance().setCheatFlag(true);
        sdk.logCustomEvent("Level_10");
        // With the cheat flag on, Level_10 sends no Adjust event.
        assertEquals(2, adjustTokens().size());
        ZeusOSSDK.getInstance().setCheatFlag(false);

        // With Tapjoy cpe attribution, level_win no longer reaches Adjust while Level_10 still
        // does. level_win still reaches Firebase, second to last before Level_10.
        Adjust.setAttribution(new AdjustAttribution("Tapjoy", "cpe", "", ""));
        sdk.logCustomEvent("level_win");
        sdk.logCustomEvent("Level_10");
        assertEquals(List.of("lv10zm", "lw4k2p", "lv10zm"), adjustTokens());
        assertEquals("level_win", firebase.events.get(firebase.events.size() - 2));
    }

    @Test
    public void consent() throws Exception {
        startSdk();
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "0111").commit();
        // With "0111" stored and eea true, the sharing reports eea 1 with both ad flags 0, and
        // Firebase's AD_USER_DATA is denied.
        ZeusOSSDK.getInstance().checkUserUmpConsentResult(true, activity);
        assertEquals(Map.of("eea", "1", "ad_personalization", "0", "ad_user_data", "0"), lastSharing());
        assertEquals(FirebaseAnalytics.ConsentStatus.DENIED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_USER_DATA));

        Adjust.trackedThirdPartySharings.clear();
        // The list was cleared first, so this proves that a re-init sends the last sharing again
        // without a new check.
        ZeusOSSDK.getInstance().init(app, null);
        assertEquals(Map.of("eea", "1", "ad_personalization", "0", "ad_user_data", "0"), lastSharing());

        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_PurposeConsents", "1101").commit();
        // With "1101" stored, both ad flags become 1.
        ZeusOSSDK.getInstance().checkUserUmpConsentResult(true, activity);
        assertEquals(Map.of("eea", "1", "ad_personalization", "1", "ad_user_data", "1"), lastSharing());
        // The report sets eea to 0 but keeps the ad flags from the last check, and Firebase's
        // AD_USER_DATA becomes granted.
        ZeusOSSDK.getInstance().reportUserUmpConsentResult(false, false);
        assertEquals(Map.of("eea", "0", "ad_personalization", "1", "ad_user_data", "1"), lastSharing());
        assertEquals(FirebaseAnalytics.ConsentStatus.GRANTED, firebase.consent.get(FirebaseAnalytics.ConsentType.AD_USER_DATA));
    }

    private static Map<String, String> lastSharing() {
        List<com.adjust.sdk.AdjustThirdPartySharing> all = Adjust.trackedThirdPartySharings;
        // Reads the google_dma options of the last tracked sharing; an empty list throws.
        return all.get(all.size() - 1).granularOptions.get("google_dma");
    }

    @Test
    public void statsAndSettings() throws Exception {
        startSdk();
        ZeusOSSDK sdk = ZeusOSSDK.getInstance();
        int pays = sdk.getPayCount();
        int rvs = sdk.getRVCount();
        // Stored in millionths: 1,500,000 reads back as 1.5.
        sdk.saveAdsLTV(1_500_000L);
        sdk.savePayCount();
        sdk.saveRVCount();
        sdk.setCheatFlag(true);
        // Reloaded from storage, proving the values were persisted and not just held in memory.
        AdStatsStore.getInstance().load();
        assertEquals(1.5, sdk.getAdsLTV(), 1e-9);
        assertEquals(pays + 1, sdk.getPayCount());
        assertEquals(rvs + 1, sdk.getRVCount());
        assertTrue(sdk.getCheatFlag());
        sdk.setCheatFlag(false);

        // setDebugMode(false, false) leaves debug mode on. Only false with a second argument of
        // true turns it off, and true with false turns it on again.
        sdk.setDebugMode(true, false);
        sdk.setDebugMode(false, false);
        assertTrue(sdk.isDebugMode());
        sdk.setDebugMode(false, true);
        assertFalse(sdk.isDebugMode());
        sdk.setDebugMode(true, false);
        assertTrue(sdk.isDebugMode());

        // With no attribution the source is Organic and is not a CPE network.
        assertEquals("Organic", sdk.getUserSource());
        assertFalse(sdk.userSourceIsCpeNetwork());
        Adjust.setAttribution(new AdjustAttribution("tapjoy", "cpe", "g1", ""));
        // Attribution is read live: network tapjoy, adgroup g1, and cpe makes it a CPE network.
        // After settle, the login record also stores tapjoy.
        assertEquals("tapjoy", sdk.getUserSource());
        assertEquals("g1", sdk.getUserSourceAdgroup());
        assertTrue(sdk.userSourceIsCpeNetwork());
        settle();
        assertEquals("tapjoy", user().getSourceNetwork());
    }

    @Test
    public void levelStatesAndKeys() throws Exception {
        startSdk();
        CyteNiaAnalytics sdk = CyteNiaAnalytics.getInstance();
        AnalyticsManager manager = AnalyticsManager.getInstance();
        Adjust.trackedEvents.clear();
        sdk.onLevelEnter("side", "9");
        manager.logLevelFailed("side", "9", 5);
        sdk.onLevelWin("side", "9", 5);
        sdk.onLevelEnter("side", "9");
        sdk.onLevelWin("side", "9", 5);
        sdk.onLevelEnter("side", "9");
        sdk.onLevelWin("side", "9", 5);
        sdk.onLevelEnter("9");
        sdk.onLevelWin("9", 5);
        sdk.onLevelEnter("mission_a1");
        sdk.onLevelWin("mission_a1", 5);
        settle();
        AnalyticsStore store = new AnalyticsStore();
        store.init(app);
        assertEquals(2, store.getLevelRecord("side", "9").getWinCount());
        assertEquals(1, store.getLevelRecord(null, "9").getWinCount());
        assertEquals(1, store.getLevelRecord("", "mission_a1").getWinCount());
        List<String> levelIds = new ArrayList<>();
        for (AdjustEvent e : Adjust.trackedEvents) levelIds.add(e.partnerParameters.get("level_id"));
        assertEquals(List.of("side_9", "side_9", "9"), levelIds);
    }

    @Test
    public void userIdFollowsDeviceAndSourceErrors() throws Exception {
        startSdk();
        String id = ZeusOSSDK.getInstance().getUserId();
        // a reinstall on the same device: no cached id, the same advertising ids
        ZeusCache.getInstance().saveString("cytenia_user_id", "");
        ZeusOSSDK.getInstance().init(app, null);
        Robolectric.buildActivity(Activity.class).setup();
        settle();
        // The backend returns the same id on the same device, so the id survives the lost cache.
        assertEquals(id, ZeusOSSDK.getInstance().getUserId());
        assertTrue(DateUtils.getStandardTime() > 0);

        List<String> got = new ArrayList<>();
        AnalyticsManager.getInstance().requestUserIdBySource("", new Callback(got));
        settle();
        // An empty source gets the backend's 400 through onFailed, and the current id is kept.
        assertEquals(List.of("failed 400"), got);
        assertEquals(id, ZeusOSSDK.getInstance().getUserId());
    }

    @Test
    public void revenueRouting() throws Exception {
        startSdk();
        AnalyticsManager manager = AnalyticsManager.getInstance();
        // The arguments are value, currency, platform, placement, network and unit; AdPlatform.MAX
        // maps to Adjust source applovin_max_sdk, and the other fields pass through unchanged.
        CyteNiaAnalytics.getInstance().reportAdRevenueToAdjust(0.0025, "USD", AdPlatform.MAX, "REWARDED", "AppLovin", "unit1");
        com.adjust.sdk.AdjustAdRevenue revenue = Adjust.trackedAdRevenues.get(Adjust.trackedAdRevenues.size() - 1);
        assertEquals("applovin_max_sdk", revenue.source);
        assertEquals(0.0025, revenue.revenue, 1e-12);
        assertEquals("AppLovin", revenue.adRevenueNetwork);
        assertEquals("unit1", revenue.adRevenueUnit);
        assertEquals("REWARDED", revenue.adRevenuePlacement);

        int purchases = AppEventsLogger.purchases.size();
        manager.logRevenueEvent(EventPlatform.FACEBOOK, "iap_fb", 0.99, "USD");
        manager.logRevenueEvent(EventPlatform.FIREBASE, "iap_fire", 1.99, "EUR");
        // FACEBOOK sends AppEventsLogger one purchase, "0.99 USD", and nothing to Firebase.
        // FIREBASE logs the amount under "value" and adds no Facebook purchase.
        assertEquals(List.of("0.99 USD"), AppEventsLogger.purchases.subList(purchases, AppEventsLogger.purchases.size()));
        assertFalse(firebase.events.contains("iap_fb"));
        assertEquals(1.99, firebase.lastParams.get("iap_fire").getDouble("value"), 1e-9);
    }

    /**
     * Records each result as a string, either the id or "failed " plus the code such as "failed
     * 400", so order and failures can be checked with one list equality.
     */
    private static final class Callback implements UserIdCallback {
        private final List<String> got;

        Callback(List<String> got) {
            this.got = got;
        }

        @Override
        public void onSuccess(String userId) {
            got.add(userId);
        }

        @Override
        public void onFailed(int code, String message) {
            got.add("failed " + code);
        }
    }
}
