// Stand-in for the Tapjoy SDK: connect always succeeds; one virtual currency whose balance per user is kept in the app's storage.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Hashtable;

/** Every callback runs on the main looper. */
public class Tapjoy {
    public static final String CURRENCY_NAME = "coins";
    private static final String TAG = "Tapjoy";

    private static Context context;
    private static String userId = "";
    private static Activity activity;
    private static TJEarnedCurrencyListener earnedListener;

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    static synchronized boolean isConnected() {
        return context != null;
    }

    /** The activity that content would show over. */
    public static void setActivity(Activity a) {
        activity = a;
    }

    public static void setDebugEnabled(boolean enabled) {
        Log.d(TAG, "debug " + enabled);
    }

    public static synchronized boolean connect(Context ctx, String sdkKey, Hashtable<String, ?> flags, TJConnectListener listener) {
        context = ctx.getApplicationContext();
        Object user = flags == null ? null : flags.get("TJC_OPTION_USER_ID");
        if (user != null)
            userId = user.toString();
        Log.d(TAG, "connect " + sdkKey + " user " + userId);
        // Connect never fails in this stub and ignores the SDK key, unlike Tapjoy, which contacts
        // its servers and can report a failure.
        post(listener::onConnectSuccess);
        return true;
    }

    /** Currency is earned only through offers completed on the offerwall, which this host has none of. */
    public static void setEarnedCurrencyListener(TJEarnedCurrencyListener listener) {
        earnedListener = listener;
    }

    public static synchronized void setUserID(String id, TJSetUserIDListener listener) {
        String error = context == null ? "Tapjoy is not connected" : id == null || id.isEmpty() ? "empty user id" : null;
        if (error != null) {
            post(() -> listener.onSetUserIDFailure(error));
            return;
        }
        userId = id;
        post(listener::onSetUserIDSuccess);
    }

    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        return new TJPlacement(name, listener);
    }

    public static synchronized void getCurrencyBalance(TJGetCurrencyBalanceListener listener) {
        if (context == null) {
            post(() -> listener.onGetCurrencyBalanceResponseFailure("Tapjoy is not connected"));
            return;
        }
        int balance = balance();
        post(() -> listener.onGetCurrencyBalanceResponse(CURRENCY_NAME, balance));
    }

    public static synchronized void spendCurrency(int amount, TJSpendCurrencyListener listener) {
        String error = context == null ? "Tapjoy is not connected" : amount <= 0 ? "amount must be positive"
                : amount > balance() ? "Balance too low" : null;
        if (error != null) {
            post(() -> listener.onSpendCurrencyResponseFailure(error));
            return;
        }
        int balance = store(balance() - amount);
        post(() -> listener.onSpendCurrencyResponse(CURRENCY_NAME, balance));
    }

    public static synchronized void awardCurrency(int amount, TJAwardCurrencyListener listener) {
        String error = context == null ? "Tapjoy is not connected" : amount <= 0 ? "amount must be positive" : null;
        if (error != null) {
            post(() -> listener.onAwardCurrencyResponseFailure(error));
            return;
        }
        int balance = store(balance() + amount);
        post(() -> listener.onAwardCurrencyResponse(CURRENCY_NAME, balance));
    }

    private static SharedPreferences prefs() {
        return context.getSharedPreferences("tapjoy_currency", 0);
    }

    private static int balance() {
        // The balance lives only in local preferences, one key per user id, so unlike the
        // server-held Tapjoy balance it is not shared across installs.
        return prefs().getInt("balance_" + userId, 0);
    }

    private static int store(int balance) {
        prefs().edit().putInt("balance_" + userId, balance).commit();
        return balance;
    }
}
