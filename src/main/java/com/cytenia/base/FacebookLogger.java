/*
 * Wraps a Facebook AppEventsLogger behind a process-wide instance. init must run before any log
 * call; until then each call logs an error and is dropped. Purchases go through logPurchase, and
 * levels through the standard achieved-level event.
 */
package com.cytenia.base;

import android.app.Application;
import android.os.Bundle;

import com.cytenia.base.common.utils.LogUtils;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;

/**
 * Sends app events, purchases and achieved levels to Facebook.
 */
public class FacebookLogger {
    private static final String logTag = "com.cytenia.base.FacebookLogger";
    private static FacebookLogger instance;
    private final Application application;
    private AppEventsLogger logger;

    private FacebookLogger(Application application) {
        this.application = application;
    }

    /**
     * Only the first call's Application is kept; later arguments are ignored.
     */
    public static synchronized FacebookLogger getInstance(Application application) {
        if (instance == null) {
            instance = new FacebookLogger(application);
        }
        return instance;
    }

    public void init() {
        AppEventsLogger.activateApp(application);
        logger = AppEventsLogger.newLogger(application);
    }

    /**
     * Checked on every call, so events sent before init are dropped instead of throwing.
     */
    private boolean ready() {
        if (logger == null) {
            LogUtils.e(logTag, "facebook logger not initialised");
        }
        return logger != null;
    }

    public void logEvent(String event, Bundle params) {
        if (ready()) {
            logger.logEvent(event, params);
        }
    }

    /**
     * currency is an ISO 4217 code such as "USD".
     */
    public void logRevenue(double amount, String currency) {
        if (ready()) {
            // BigDecimal.valueOf uses the double's shortest text, so 0.99 becomes 0.99 rather than
            // its long binary expansion. An unknown currency code makes Currency.getInstance throw
            // IllegalArgumentException.
            logger.logPurchase(BigDecimal.valueOf(amount), Currency.getInstance(currency));
        }
    }

    public void logLevelAchieved(String level) {
        if (ready()) {
            Bundle params = new Bundle();
            params.putString(AppEventsConstants.EVENT_PARAM_LEVEL, level);
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, params);
        }
    }
}
