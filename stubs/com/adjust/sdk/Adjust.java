// Stand-in for the Adjust SDK's entry class (com.adjust.sdk.Adjust): sessions, adid, attribution, tracking kept for tests.
package com.adjust.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A session starts on the first onResume after onCreate. From then on the install has an adid
 * (kept in the app's SharedPreferences, so the same install keeps it) and an attribution (organic
 * unless a test sets another), and the attribution listener is told. What is tracked is kept in
 * the public lists.
 */
public class Adjust {
    private static final String TAG = "Adjust";
    public static final List<AdjustEvent> trackedEvents = new CopyOnWriteArrayList<>();
    public static final List<AdjustAdRevenue> trackedAdRevenues = new CopyOnWriteArrayList<>();
    public static final List<AdjustThirdPartySharing> trackedThirdPartySharings = new CopyOnWriteArrayList<>();

    private static AdjustConfig config;
    private static boolean sessionStarted;
    private static String adid;
    private static AdjustAttribution attribution;
    private static AdjustAttribution reportedAttribution;

    public static String getSdkVersion() {
        // A fixed string here, where the real SDK reports its own version number.
        return "android-stand-in";
    }

    /**
     * An app token must be 12 characters, or the SDK does not start.
     */
    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig.appToken == null || adjustConfig.appToken.length() != 12) {
            Log.e(TAG, "malformed app token: " + adjustConfig.appToken);
            return;
        }
        Log.i(TAG, "onCreate " + adjustConfig.appToken + " (" + adjustConfig.environment + ")");
        config = adjustConfig;
        sessionStarted = false;
        adid = null;
        attribution = null;
    }

    public static void onResume() {
        OnAttributionChangedListener listener;
        AdjustAttribution changed;
        synchronized (Adjust.class) {
            if (config == null || sessionStarted) {
                return;
            }
            sessionStarted = true;
            // The adid is made on the device here; in the real SDK, Adjust's servers assign it.
            adid = stored(config.context, "adid", UUID.randomUUID().toString().replace("-", ""));
            attribution = reported();
            Log.i(TAG, "session started, adid " + adid + ", attribution " + attribution);
            listener = config.attributionListener;
            changed = attribution;
        }
        if (listener != null) {
            listener.onAttributionChanged(changed);
        }
    }

    public static void onPause() {
        // Only logs here; the real SDK pauses its session handling on onPause.
        Log.d(TAG, "onPause");
    }

    private static AdjustAttribution reported() {
        return reportedAttribution != null ? reportedAttribution : new AdjustAttribution("Organic", "", "", "");
    }

    /**
     * A test's call: the attribution that Adjust's servers report from now on (null: organic). A
     * running session tells the listener at once.
     */
    public static void setAttribution(AdjustAttribution newAttribution) {
        OnAttributionChangedListener listener = null;
        AdjustAttribution changed;
        synchronized (Adjust.class) {
            reportedAttribution = newAttribution;
            changed = reported();
            if (sessionStarted) {
                attribution = changed;
                listener = config.attributionListener;
            }
        }
        if (listener != null) {
            listener.onAttributionChanged(changed);
        }
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event.eventToken + " " + event.partnerParameters);
        // Only recorded here and never sent, whereas the real SDK sends the event to Adjust's
        // servers.
        trackedEvents.add(event);
    }

    public static void trackAdRevenue(AdjustAdRevenue adRevenue) {
        Log.d(TAG, "trackAdRevenue " + adRevenue.source + " " + adRevenue.revenue + " " + adRevenue.currency);
        trackedAdRevenues.add(adRevenue);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.d(TAG, "trackThirdPartySharing " + sharing.granularOptions);
        trackedThirdPartySharings.add(sharing);
    }

    /**
     * Null until a session has started.
     */
    public static synchronized String getAdid() {
        return adid;
    }

    public static synchronized AdjustAttribution getAttribution() {
        return attribution;
    }

    /**
     * The device's advertising id (kept in the app's SharedPreferences), given on the main thread.
     */
    public static void getGoogleAdId(Context context, OnDeviceIdsRead callback) {
        // A random UUID kept in SharedPreferences here, where the real SDK reads the id from
        // Google Play services.
        String id = stored(context, "gps_adid", UUID.randomUUID().toString());
        new Handler(Looper.getMainLooper()).post(() -> callback.onGoogleAdIdRead(id));
    }

    private static String stored(Context context, String key, String fresh) {
        SharedPreferences prefs = context.getSharedPreferences("adjust_stand_in", Context.MODE_PRIVATE);
        String value = prefs.getString(key, null);
        if (value == null) {
            value = fresh;
            prefs.edit().putString(key, value).commit();
        }
        return value;
    }
}
