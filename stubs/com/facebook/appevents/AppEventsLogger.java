// Stand-in for the Facebook SDK's app events logger (com.facebook.appevents.AppEventsLogger): logs and keeps what it is given.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class AppEventsLogger {
    private static final String TAG = "AppEventsLogger";
    /** Event names, each followed by its parameters when it had any: "name" or "name {params}". */
    public static final List<String> events = new CopyOnWriteArrayList<>();
    /** Purchases as "amount currency". */
    public static final List<String> purchases = new CopyOnWriteArrayList<>();

    private AppEventsLogger() {}

    public static void activateApp(Application application) {
        Log.d(TAG, "activateApp " + application.getPackageName());
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public void logEvent(String eventName, Bundle parameters) {
        Log.d(TAG, "logEvent " + eventName + " " + parameters);
        // Only recorded in memory and logcat; the real logger batches events and sends them to
        // Facebook's servers.
        events.add(parameters == null ? eventName : eventName + " " + parameters);
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        Log.d(TAG, "logPurchase " + purchaseAmount + " " + currency);
        purchases.add(purchaseAmount.toPlainString() + " " + currency.getCurrencyCode());
    }
}
