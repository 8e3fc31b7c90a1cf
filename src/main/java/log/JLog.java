/*
 * Each call goes to YunbuLog and then FirRemoteConfig, but only after init has filled the array;
 * before that, every call does nothing. Comma-joined fields are split with empty fields kept, so
 * each field stays at its fixed position.
 */
package log;

import android.app.Activity;

import com.cytenia.base.ZeusOSSDK;

import java.util.HashMap;
import java.util.Map;

/**
 * The script side's entry to the game's analytics: each call is handed to every LogBase. The
 * script-callable methods take one string whose fields are joined by ','.
 */
public class JLog {

    /**
     * What onChargeRequest takes.
     */
    public static class PAY_DATA {
    }

    /**
     * Starts as an empty array rather than null, so the loops run zero times before init.
     */
    private static LogBase[] logs = new LogBase[0];

    public static void init(Activity activity) {
        // Replaces the whole array, so a second init builds new loggers instead of adding to the
        // old ones. The appkey is read from ZeusOSSDK at this moment.
        logs = new LogBase[] {
                new YunbuLog(activity, ZeusOSSDK.getInstance().getAppkey()),
                new FirRemoteConfig(activity)
        };
    }

    /**
     * "vip=1|ch=ad" gives {vip=1, ch=ad}; as in YunbuLog.setUserProperty, an entry without '=' is
     * skipped and text after a second '=' is dropped.
     */
    public static Map<String, Object> strToMap(String s) {
        Map<String, Object> map = new HashMap<>();
        // A null string gives an empty map instead of a NullPointerException.
        if (s == null) {
            return map;
        }
        for (String pair : s.split("\\|")) {
            String[] kv = pair.split("=");
            if (kv.length >= 2) {
                map.put(kv[0], kv[1]);
            }
        }
        return map;
    }

    private static String[] split(String s) {
        // A limit of -1 keeps trailing empty fields: "a,,b," gives ["a","","b",""], four fields,
        // where a plain split would drop the last one.
        return s.split(",", -1);
    }

    public static void onLogin(String s) {
        for (LogBase log : logs) log.onLogin(split(s));
    }

    public static void onLevelUp(String level) {
        // The level is passed on as given, without splitting.
        for (LogBase log : logs) log.onLevelUp(level);
    }

    public static void onEvent(String s) {
        for (LogBase log : logs) log.onEvent(split(s));
    }

    public static void onReward(String s) {
        for (LogBase log : logs) log.onReward(split(s));
    }

    public static void onPurchase(String s) {
        for (LogBase log : logs) log.onPurchase(split(s));
    }

    public static void onMissionBegin(String s) {
        for (LogBase log : logs) log.onMissionBegin(split(s));
    }

    public static void onMissionCompleted(String s) {
        for (LogBase log : logs) log.onMissionCompleted(split(s));
    }

    /**
     * s is "adUnitId,revenue,adFormat,network".
     */
    public static void ads_revenue(String s) {
        String[] arr = split(s);
        // Fewer than four fields throws ArrayIndexOutOfBoundsException, and a non-numeric revenue
        // throws NumberFormatException, both before any logger is called. For example,
        // "u1,0.0021,BANNER,net" passes a revenue of 0.0021.
        for (LogBase log : logs) log.ads_revenue(arr[0], Double.parseDouble(arr[1]), arr[2], arr[3]);
    }
}
