/*
 * Central analytics hub that sends events to Firebase, Facebook and Adjust wrappers and keeps a
 * local user and level history in AnalyticsStore. init wires up the loggers and registers an
 * Adjust attribution callback, then either reuses a cached user id or asks the server for one.
 * Every user id outcome runs recordLogin, which persists the id and updates the first and last
 * login times and the login day count. Store updates are read-modify-write tasks posted through
 * ZeusOSSDK.post, while the plain event methods log on the caller's thread. Call
 * getInstance().init once before any logging method, since several of them use the loggers without
 * null checks.
 */
package com.cytenia.base;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cytenia.base.analytics.api.UserIdCallback;
import com.cytenia.base.analytics.api.UserSourceAttributeListener;
import com.cytenia.base.analytics.debug.DebugLogManager;
import com.cytenia.base.api.AdPlatform;
import com.cytenia.base.common.cache.ZeusCache;
import com.cytenia.base.common.net.RequestCallback;
import com.cytenia.base.common.net.request.RequestParams;
import com.cytenia.base.common.utils.AppUtils;
import com.cytenia.base.common.utils.DateUtils;
import com.cytenia.base.common.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AnalyticsManager {
    private static final String logTag = "com.cytenia.base.AnalyticsManager";
    private FacebookLogger facebookLogger;
    private Context context;
    private FirebaseLogger firebaseLogger;
    /**
     * Null until init runs; the posted tasks and getLoginRecord check for this, so they do nothing
     * before init.
     */
    private AnalyticsStore store;
    /**
     * Single pending listener, set by onUserIdReady only while no id is known. A later call
     * replaces it, and nothing clears it after it fires.
     */
    private UserIdCallback userIdCallback;
    private UserSourceAttributeListener attributeListener;
    /**
     * Current user id, taken from the cache, the server response or the random fallback.
     * recordLogin reads it inside a posted task, so the task sees whatever value is current when
     * it runs.
     */
    private String userId;

    /**
     * volatile makes a thread that skips the lock in getInstance see a fully constructed instance.
     */
    private static volatile AnalyticsManager instance;
    private static final Object instanceLock = new Object();

    private AnalyticsManager() {
    }

    /**
     * The first null check keeps the common path lock-free. The second check, inside the lock,
     * stops two threads that both saw null from each creating an instance.
     */
    public static AnalyticsManager getInstance() {
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    instance = new AnalyticsManager();
                }
            }
        }
        return instance;
    }


    /**
     * Order matters here: the store exists before the attribution callback or recordLogin can
     * touch it, and FirebaseLogger is ready before Adjust can report attribution. Calling init a
     * second time builds a new store and re-inits every logger.
     */
    public void init(Application application) {

        LogUtils.d(logTag, "[cytenia analytics init] ");
        this.context = application.getApplicationContext();
        this.store = new AnalyticsStore();
        this.store.init(application.getApplicationContext());


        this.facebookLogger = FacebookLogger.getInstance(application);
        facebookLogger.init();

        this.firebaseLogger = FirebaseLogger.getInstance(application.getApplicationContext());
        firebaseLogger.init();


        // Adjust gets the event token table here; logAdjustEvent later maps event names through
        // the same AdjustEventTokens table.
        AdjustManager.getInstance().init(application,
                AdjustEventTokens.getEventTokens(),
                new AdjustAttributionCallback() {
                    @Override
                    public void onAttributionChanged(AdjustAttributionData attributionData) {
                        // A null attribution is ignored completely, including the user id retry
                        // below.
                        if (attributionData == null) {
                            return;
                        }
                        // recordLogin saves the id to the cache, so a non-empty value here means
                        // an earlier request already completed. Otherwise the request is retried,
                        // because requestUserId gives up while the Adjust adid is empty.
                        userId = ZeusCache.getInstance().getString("cytenia_user_id");
                        if (TextUtils.isEmpty(userId)) {
                            requestUserId();
                        }

                        String network = attributionData.getNetwork();
                        String campaign = attributionData.getCampaign();
                        String adgroup = attributionData.getAdgroup();
                        String creative = attributionData.getCreative();

                        // Network and campaign become Firebase user properties. All four
                        // attribution fields plus the Adjust adid go into a single
                        // adjust_conversion event.
                        FirebaseLogger.getInstance(application.getApplicationContext()).setUserProperty("adjust_source_network", network);
                        FirebaseLogger.getInstance(application.getApplicationContext()).setUserProperty("adjust_source_campaign", campaign);
                        Bundle bundle = new Bundle();
                        bundle.putString("network", network);
                        bundle.putString("campaign", campaign);
                        bundle.putString("adgroup", adgroup);
                        bundle.putString("creative", creative);
                        bundle.putString("adjustAdid", AdjustManager.getInstance().getAdjustAdid());
                        FirebaseLogger.getInstance(application.getApplicationContext()).logEvent("adjust_conversion", bundle);

                        // From this point on, the filter checked in logAdjustEvent sees this
                        // network.
                        AdjustAttributionFilter.getInstance().setSourceNetwork(network);
                        // The listener is told only if it was registered before attribution
                        // arrived; there is no replay for later listeners.
                        if (attributeListener != null) {
                            attributeListener.attributeFinish(AttributionResultFactory.create(network, campaign));
                        }

                        // The network is persisted only when it is non-empty. It updates the
                        // single user record, or creates that record if none is stored yet.
                        if (!TextUtils.isEmpty(network) && store != null) {
                            ZeusOSSDK.getInstance().post(new Runnable() {
                                @Override
                                public void run() {
                                    UserRecord cacheRecord = store.getUserRecord();
                                    if (cacheRecord == null) {
                                        cacheRecord = new UserRecord();
                                        cacheRecord.setSourceNetwork(network);
                                        store.insertUserRecord(cacheRecord);
                                    } else {
                                        cacheRecord.setSourceNetwork(network);
                                        store.updateUserRecord(cacheRecord);
                                    }
                                }
                            });


                        }
                    }
                }
        );

        // A cached id means an earlier run already obtained one, so only this login is recorded.
        // Otherwise the server is asked; if that returns early for lack of an adid, the
        // attribution callback retries it.
        userId = ZeusCache.getInstance().getString("cytenia_user_id");
        if (!TextUtils.isEmpty(userId)) {
            recordLogin();
        } else {
            requestUserId();
        }
    }

    /**
     * Needs a non-empty Adjust adid, otherwise it returns without a request or a callback. It
     * sends the app key, the Google ad id and the app version, with ip and country left empty.
     * Both outcomes set userId, notify any pending callback and run recordLogin.
     */
    private void requestUserId() {
        String adid = AdjustManager.getInstance().getAdjustAdid();
        LogUtils.d(logTag, "adjust adid = " + adid);
        if (TextUtils.isEmpty(adid)) {
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", ZeusOSSDK.getInstance().getAppkey());
        params.put("deviceIdType", "GPS_ADID");
        params.put("deviceId", ZeusOSSDK.getInstance().getGoogleAdid());
        params.put("adId", adid);
        params.put("ip", "");
        params.put("country", "");
        params.put("appVer", AppUtils.getAppVersion(context));
        RequestParams requestParams = new RequestParams(params);
        UserIdRequester.fetchUserId(requestParams, new RequestCallback() {
            @Override
            public void onFailure(int code, String message) {
                // fall back to a local random id when the server request fails
                Random random = new Random();
                // nextInt(90000) yields 0 to 89999, and adding 10000 gives 10000 to 99999. So the
                // fallback id is always e_ plus five digits; for example, a draw of 42 gives
                // e_10042.
                int num = random.nextInt(90000) + 10000;
                userId = "e_" + num;
                if (userIdCallback != null) {
                    userIdCallback.onSuccess(userId);
                }
                recordLogin();
            }

            @Override
            public void onSuccess(String serverId) {
                userId = serverId;
                if (userIdCallback != null) {
                    userIdCallback.onSuccess(userId);
                }
                recordLogin();
            }
        });
    }

    /**
     * Saving the id to the cache first makes the next init take the cached path and skip the
     * server request.
     */
    private void recordLogin() {
        ZeusOSSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                ZeusCache.getInstance().saveString("cytenia_user_id", userId);
                LogUtils.d(logTag, "userId = " + userId);

                //设置userId属性
                firebaseLogger.setUserId(userId);

                // Any pay count above zero sets isPayUser to "true"; zero or a negative count sets
                // "false".
                int payCount = ZeusOSSDK.getInstance().getPayCount();
                FirebaseLogger.getInstance(context).setUserProperty("isPayUser", payCount > 0 ? "true" : "false");

                if (store != null) {
                    int versionCode = ZeusOSSDK.getInstance().getAppVersionCode();
                    String versionName = ZeusOSSDK.getInstance().getAppVersionName();
                    // If the standard time is unavailable (zero or negative), the device clock is
                    // used so the login timestamps are never zero.
                    long currentTime = DateUtils.getStandardTime();
                    if (currentTime <= 0) {
                        currentTime = System.currentTimeMillis();
                    }
                    UserRecord cacheRecord = store.getUserRecord();
                    // On a first login, both times equal now, pay and level counters start at
                    // zero, and the day count starts at 1.
                    if (cacheRecord == null) {
                        cacheRecord = new UserRecord();
                        cacheRecord.setFirstLoginTime(currentTime);
                        cacheRecord.setLastLoginTime(currentTime);
                        cacheRecord.setAppVersionCode(versionCode);
                        cacheRecord.setAppVersionName(versionName);
                        cacheRecord.setUserId(TextUtils.isEmpty(userId) ? "" : userId);
                        cacheRecord.setPayCount(0);
                        cacheRecord.setPayAmount(0.0);
                        cacheRecord.setLevelCount(0);
                        cacheRecord.setLoginDayCount(1);
                        store.insertUserRecord(cacheRecord);
                    } else {
                        cacheRecord.setUserId(userId);
                        // Fills in a first login time that an earlier insert left at zero, for
                        // example the record created by the attribution callback with only a
                        // network.
                        if (cacheRecord.getFirstLoginTime() == 0) {
                            cacheRecord.setFirstLoginTime(currentTime);
                        }
                        cacheRecord.refresh();
                        cacheRecord.setAppVersionCode(versionCode);
                        cacheRecord.setAppVersionName(versionName);

                        // Example: a stored count of 3 with the last login yesterday becomes 4,
                        // and stays 3 on the same day. A stored 0 is raised to 1, and on a new day
                        // it is set to 0+1, which also ends at 1.
                        int dayCount = cacheRecord.getLoginDayCount();
                        if (dayCount == 0) {
                            cacheRecord.setLoginDayCount(1);
                        }
                        LogUtils.d(logTag, "cache login day count = " + dayCount);
                        // The last login time must be read before it is overwritten below;
                        // otherwise the same-day check would always compare now with now.
                        long cacheTime = cacheRecord.getLastLoginTime();
                        if (!DateUtils.isSameDay(currentTime, cacheTime)) {
                            LogUtils.d(logTag, " is not sameDay");
                            cacheRecord.setLoginDayCount(dayCount + 1);
                        }
                        cacheRecord.setLastLoginTime(currentTime);
                        store.updateUserRecord(cacheRecord);
                    }
                    // Runs after either branch, so Firebase always receives the day count that was
                    // just stored, as a string.
                    Bundle bundle = new Bundle();
                    bundle.putString("login_dayCount", String.valueOf(cacheRecord.getLoginDayCount()));
                    firebaseLogger.setUserProperties(bundle);

                }
            }
        });

    }

    /**
     * Uses the context captured by init.
     */
    public void setUserProperties(Bundle property) {
        FirebaseLogger.getInstance(context).setUserProperties(property);
    }

    /**
     * Returns null before init or when no user record has been stored yet.
     */
    public UserRecord getLoginRecord() {
        if (store != null) {
            return store.getUserRecord();
        } else {
            return null;
        }
    }

    /**
     * A known id is delivered at once. Otherwise the callback waits for requestUserId's success or
     * failure path, both of which deliver an id.
     */
    public void onUserIdReady(UserIdCallback callback) {
        if (!TextUtils.isEmpty(userId)) {
            if (callback != null) {
                callback.onSuccess(userId);
            }
        } else {
            this.userIdCallback = callback;
        }
    }

    /**
     * The listener only hears about attributions that arrive after it is set.
     */
    public void setAttributeListener(UserSourceAttributeListener sourceAttributeListener) {
        this.attributeListener = sourceAttributeListener;
    }


    /**
     * Facebook receives only the amount and currency, not the event name. Firebase and the debug
     * log receive the event with value and currency. Any other platform value logs nothing, and
     * Adjust is never involved.
     */
    public void logRevenueEvent(EventPlatform platform, String event, double amount, String currency) {
        Bundle eventBundle = new Bundle();
        eventBundle.putDouble("value", amount);
        eventBundle.putString("currency", currency);
        if (platform == EventPlatform.FACEBOOK) {
            LogUtils.d(logTag, event + " log to fb");
            facebookLogger.logRevenue(amount, currency);
        }
        if (platform == EventPlatform.FIREBASE) {
            LogUtils.d(logTag, event + " log to firebase");
            DebugLogManager.getInstance().logEvent(event, eventBundle, "firebase");
            firebaseLogger.logEvent(event, eventBundle);
        }
    }


    /**
     * Firebase and the debug log only, with no Adjust or Facebook call. There is no null check, so
     * this needs init first.
     */
    public void logFirebaseOnly(String event, Bundle eventBundle) {
        LogUtils.d(logTag, event + " log to firebase");
        DebugLogManager.getInstance().logEvent(event, eventBundle, "firebase");
        firebaseLogger.logEvent(event, eventBundle);
    }

    /**
     * Adjust is tried first and only fires for events that have a token. Firebase runs if it is
     * ready, while Facebook and the debug log always run.
     */
    public void logEvent(String event, Bundle eventBundle) {
        logAdjustEvent(event, null);
        if (firebaseLogger != null) {
            LogUtils.d(logTag, event + " log to firebase");
            firebaseLogger.logEvent(event, eventBundle);
            //有个特殊报表
            if ("YOUR_APP_KEY".equals(ZeusOSSDK.getInstance().getAppkey())) {
                LogUtils.d(logTag, "special report");
                if (event.equals("ads_RV_show")) {
                    ZeusOSSDK.getInstance().saveRVCount();
                }
            }
        }
        facebookLogger.logEvent(event, eventBundle);
        DebugLogManager.getInstance().logEvent(event, eventBundle, "firebase");

    }

    /**
     * Unlike logEvent, this skips Facebook, and the debug log is written only when Firebase is
     * ready. Adjust is still tried last.
     */
    public void logFirebaseEvent(String event, Bundle eventBundle) {
        LogUtils.d(logTag, event + " log to firebase");
        if (firebaseLogger != null) {
            DebugLogManager.getInstance().logEvent(event, eventBundle, "firebase");
            firebaseLogger.logEvent(event, eventBundle);
        }
        logAdjustEvent(event, null);
    }

    /**
     * The stored level only rises. Example: with 5 stored, a call with 7 stores 7, sets userLv to
     * 7 and logs user_lv_up; a call with 5 or 3 changes nothing and logs "lv error".
     */
    public void logUserLevel(int level) {
        ZeusOSSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (store == null) {
                    return;
                }
                // Stays 0 for a newly created record, so any positive level counts as a rise,
                // while zero or a negative level is inserted but reported as an error.
                int lv = 0;
                UserRecord record = store.getUserRecord();
                if (record != null) {
                    lv = record.getUserLevel();
                    if (lv < level) {
                        record.setUserLevel(level);
                        store.updateUserRecord(record);
                    }

                } else {
                    record = new UserRecord();
                    record.setUserLevel(level);
                    store.insertUserRecord(record);
                }

                if (lv < level) {
                    LogUtils.d(logTag, "onUserLv log to firebase");
                    Bundle bundle = new Bundle();
                    bundle.putString("userLv", String.valueOf(level));
                    // The level travels as a user property, and the event itself has no
                    // parameters; only the debug log sees the bundle with the event.
                    firebaseLogger.setUserProperties(bundle);
                    firebaseLogger.logEvent("user_lv_up", null);
                    DebugLogManager.getInstance().logEvent("user_lv_up", bundle, "firebase");
                } else {
                    LogUtils.e(logTag, "lv error");
                }
            }
        });
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The stage id becomes a user property rather than an event parameter. Nothing is logged if
     * Firebase is not ready.
     */
    public void logUnlockStage(String stageId) {
        LogUtils.d(logTag, "onUnlockStage log to firebase");
        Bundle bundle = new Bundle();
        bundle.putString("stage_id", stageId);
        if (firebaseLogger != null) {
            firebaseLogger.setUserProperties(bundle);
            firebaseLogger.logEvent("unlock_stage", null);
            DebugLogManager.getInstance().logEvent("unlock_stage", bundle, "firebase");
        }
    }

    /**
     * The step number is sent as an int parameter. There is no null check on the logger, so this
     * requires init.
     */
    public void logGuideClick(int progress) {
        LogUtils.d(logTag, "onGuideClick log to firebase");
        Bundle bundle = new Bundle();
        bundle.putInt("step_id", progress);
        firebaseLogger.logEvent("guide_click", bundle);
        DebugLogManager.getInstance().logEvent("guide_click", bundle, "firebase");
    }


    /**
     * Upserts the level record keyed by type and id, and state 0 marks an open attempt that a
     * later fail or win can close. Re-entering keeps the win count but resets the state and the
     * enter time. The enter time uses the device clock, not the standard time.
     */
    public void logLevelEnter(String levelType, String levelId) {
        ZeusOSSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (store != null) {
                    LevelRecord record = store.getLevelRecord(levelType, levelId);
                    if (record == null) {
                        record = new LevelRecord();
                        record.setWinCount(0);
                        // With a null type, a new record's level type is left unset, and lookups
                        // pass the null type to the store.
                        if (levelType != null) {
                            record.setLevelType(levelType);
                        }
                        record.setLevelId(levelId);
                        record.setState(0);
                        record.setEnterTime(System.currentTimeMillis());
                        store.insertLevelRecord(record);
                    } else {
                        record.setLevelId(levelId);
                        record.setState(0);
                        record.setEnterTime(System.currentTimeMillis());
                        store.updateLevelRecord(record);
                    }

                    LogUtils.d(logTag, "onLevelEnter log to firebase");
                    Bundle bundle = new Bundle();
                    bundle.putString("level_id", levelId);
                    if (levelType != null) {
                        bundle.putString("level_type", levelType);
                    }
                    firebaseLogger.setUserProperties(bundle);
                    firebaseLogger.logEvent("level_enter", null);
                    DebugLogManager.getInstance().logEvent("level_enter", bundle, "firebase");
                }
            }
        });

    }

    /**
     * Valid only while the attempt is open (state 0). It sets the state to -1, so a second fail or
     * a win afterwards is rejected until the level is entered again.
     */
    public void logLevelFailed(String levelType, String levelId, int slices) {
        ZeusOSSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (store != null) {
                    LevelRecord record = store.getLevelRecord(levelType, levelId);
                    if (record == null || record.getState() != 0) {
                        LogUtils.e(logTag, "log onLevelFailed error:must call level enter first");
                    } else {
                        record.setState(-1);
                        store.updateLevelRecord(record);
                        Bundle bundle = new Bundle();
                        // Firebase gets only the use time, while the debug log gets the id and
                        // type instead.
                        bundle.putInt("level_useTime", slices);
                        firebaseLogger.logEvent("level_failed", bundle);

                        Bundle bundle2 = new Bundle();
                        bundle2.putString("level_id", levelId);
                        if (levelType != null) {
                            bundle2.putString("level_type", levelType);
                        }
                        DebugLogManager.getInstance().logEvent("level_failed", bundle2, "firebase");
                    }
                }
            }
        });

    }

    /**
     * Like logLevelFailed, this requires an open attempt. It closes the attempt with state 1, adds
     * one to the user's level count and to this level's win count, and reports to Firebase, Adjust
     * and Facebook.
     */
    public void logLevelWin(String levelType, String levelId, int slices) {
        ZeusOSSDK.getInstance().post(new Runnable() {
            @Override
            public void run() {
                if (store != null) {
                    LevelRecord record = store.getLevelRecord(levelType, levelId);
                    if (record == null || record.getState() != 0) {
                        LogUtils.e(logTag, "log onLevelWin error:must call level enter first");
                    } else {
                        // The state is only set on the object here; it reaches the store through
                        // updateLevelRecord after the win count is bumped.
                        record.setState(1);
                        UserRecord userRecord = store.getUserRecord();
                        if (userRecord != null) {
                            int levelCount = userRecord.getLevelCount();
                            LogUtils.d(logTag, "cache level count = " + levelCount);
                            userRecord.setLevelCount(levelCount + 1);
                        } else {
                            userRecord = new UserRecord();
                            userRecord.setLevelCount(1);
                        }
                        store.updateUserRecord(userRecord);
                        record.setWinCount(record.getWinCount() + 1);
                        if (levelType != null) {
                            record.setLevelType(levelType);
                        }
                        store.updateLevelRecord(record);


                        Bundle bundle = new Bundle();
                        bundle.putString("level_id", levelId);
                        firebaseLogger.setUserProperties(bundle);

                        Bundle bundle2 = new Bundle();
                        bundle2.putInt("level_useTime", slices);
                        firebaseLogger.logEvent("level_win", bundle2);

                        Bundle bundle3 = new Bundle();
                        bundle3.putString("level_id", levelId);
                        if (levelType != null) {
                            bundle3.putString("level_type", levelType);
                        }
                        DebugLogManager.getInstance().logEvent("level_win", bundle3, "firebase");

                        // With a type, the level name is type_id; for example, type "daily" and id
                        // "12" give "daily_12" for both Adjust and Facebook.
                        if (!TextUtils.isEmpty(levelType)) {
                            Map<String, Object> params = new HashMap<>();
                            params.put("level_id", levelType + "_" + levelId);
                            logAdjustEvent("level_win", params);

                            facebookLogger.logLevelAchieved(levelType + "_" + levelId);
                        } else {
                            // mission levels are not reported to Adjust or Facebook
                            if (levelId.startsWith("mission_a")) {
                                // By this point the store and Firebase are already updated; only
                                // the Adjust and Facebook reports are skipped.
                                return;
                            }
                            LogUtils.d(logTag, "level type is null , level_id = " + levelId);
                            Map<String, Object> params = new HashMap<>();
                            params.put("level_id", levelId);
                            logAdjustEvent("level_win", params);
                            facebookLogger.logLevelAchieved(levelId);
                        }
                    }
                }
            }
        });

    }

    /**
     * Sends the change amount and the resulting count as int parameters, and only when Firebase is
     * ready.
     */
    public void logPropsObtain(String propId, String reason, int amount, int available) {
        LogUtils.d(logTag, "propsObtain log to firebase");
        Bundle bundle = new Bundle();
        bundle.putString("prop_id", propId);
        bundle.putString("reason", reason);
        bundle.putInt("amount", amount);
        bundle.putInt("currentNum", available);
        if (firebaseLogger != null) {
            firebaseLogger.logEvent("prop_obtain", bundle);
            DebugLogManager.getInstance().logEvent("prop_obtain", bundle, "firebase");
        }
    }

    /**
     * Same parameters as logPropsObtain under the prop_consume event name, and likewise only when
     * Firebase is ready.
     */
    public void logPropsConsume(String propId, String reason, int amount, int available) {
        LogUtils.d(logTag, "propsConsume log to firebase");
        Bundle bundle = new Bundle();
        bundle.putString("prop_id", propId);
        bundle.putString("reason", reason);
        bundle.putInt("amount", amount);
        bundle.putInt("currentNum", available);
        if (firebaseLogger != null) {
            firebaseLogger.logEvent("prop_consume", bundle);
            DebugLogManager.getInstance().logEvent("prop_consume", bundle, "firebase");
        }
    }

    public void setUserProperty(String name, String value) {
        FirebaseLogger.getInstance(context).setUserProperty(name, value);
    }

    /**
     * The caller builds the bundle, which goes unchanged to the debug log and to Firebase; there
     * is no null check, so this needs init.
     */
    public void logAdsRevenueEvent(String eventName, Bundle bundle) {
        LogUtils.d(logTag, "onAdsRevenue log to firebase");
        DebugLogManager.getInstance().logEvent(eventName, bundle, "firebase");
        firebaseLogger.logEvent(eventName, bundle);
    }


    /**
     * Both flags are cached as "1" or "0" strings. Firebase consent is set only when it is
     * initialized, while Adjust is always told.
     */
    public void setEeaConsent(boolean inEea, boolean consented) {
        ZeusCache.getInstance().saveString("cytenia_eea_region", inEea ? "1" : "0");
        ZeusCache.getInstance().saveString("cytenia_eea_consent_result", !consented ? "0" : "1");
        if (firebaseLogger != null) {
            firebaseLogger.setConsent(inEea, consented);
        }
        AdjustManager.getInstance().reportUserUmpConsentResult(inEea, consented);
    }


    /**
     * The revenue goes to Adjust only; the debug entry tagged adjust mirrors it, and nothing is
     * sent to Firebase.
     */
    public void logAdRevenue(double revenue, String currency, AdPlatform adPlatform, String adUnitId, String adFormat, String networkName) {
        AdjustManager.getInstance().trackAdRevenue(revenue, currency, adPlatform, adUnitId, adFormat, networkName);
        Bundle bundle = new Bundle();
        bundle.putString("currency", currency);
        bundle.putDouble("revenue", revenue);
        bundle.putString("adUnitId", adUnitId);
        bundle.putString("format", adFormat);
        bundle.putString("network", networkName);
        DebugLogManager.getInstance().logEvent("ads_revenue", bundle, "adjust");
    }


    /**
     * Three gates must pass: the event has a token in AdjustEventTokens, the cheat flag is off,
     * and the attribution filter allows the event. A non-null params map selects the trackEvent
     * overload that carries parameters.
     */
    private void logAdjustEvent(String event, Map<String, Object> params) {
        boolean isCheat = ZeusOSSDK.getInstance().getCheatFlag();
        if (AdjustEventTokens.hasToken(event) && !isCheat) {
            if (AdjustAttributionFilter.getInstance().isEventAllowed(event)) {
                String eventToken = AdjustEventTokens.getToken(event);
                LogUtils.d(logTag, event + "log to adjust, eventToken = " + eventToken);
                Bundle bundle = new Bundle();
                bundle.putString("eventToken", eventToken);
                DebugLogManager.getInstance().logEvent(event, bundle, "adjust");
                AdjustManager adjustManager = AdjustManager.getInstance();
                if (params != null) {
                    adjustManager.trackEvent(eventToken, params);
                } else {
                    adjustManager.trackEvent(eventToken);
                }
            }

        }
    }


    /**
     * The current userId, possibly null, is sent with the source. On success, the server id
     * replaces userId and a login is recorded. On failure, userId is unchanged and only this
     * call's callback hears about it; the stored field callback is not used.
     */
    public void requestUserIdBySource(String source, UserIdCallback userIdCallback) {
        UserIdRequester.fetchUserIdBySource(
                userId,
                source,
                new RequestCallback() {
                    @Override
                    public void onFailure(int code, String message) {
                        if (userIdCallback != null) {
                            userIdCallback.onFailed(code, message);
                        }
                    }

                    @Override
                    public void onSuccess(String serverId) {
                        userId = serverId;
                        if (userIdCallback != null) {
                            userIdCallback.onSuccess(serverId);
                        }
                        recordLogin();
                    }
                }
        );
    }
}
