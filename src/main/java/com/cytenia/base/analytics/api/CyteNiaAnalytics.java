/*
 * Gives apps one fixed entry point for analytics; every method forwards straight to
 * AnalyticsManager's instance and adds only defaults. The shorter overloads pass null for the
 * missing part: no params for a custom event, and no level type for level calls. Any rules on
 * order or init belong to AnalyticsManager, since nothing is checked here.
 */
package com.cytenia.base.analytics.api;

import android.os.Bundle;

import com.cytenia.base.AnalyticsManager;
import com.cytenia.base.api.AdPlatform;

/**
 * The SDK's public analytics API; each call hands on to AnalyticsManager.
 */
public class CyteNiaAnalytics {
    private static final CyteNiaAnalytics instance = new CyteNiaAnalytics();

    private CyteNiaAnalytics() {}

    public static CyteNiaAnalytics getInstance() {
        return instance;
    }

    /**
     * The bundle's entries become user properties.
     */
    public void setDefaultParams(Bundle params) {
        AnalyticsManager.getInstance().setUserProperties(params);
    }

    public void setUserProperty(String name, String value) {
        AnalyticsManager.getInstance().setUserProperty(name, value);
    }

    public void onUserLv(int level) {
        AnalyticsManager.getInstance().logUserLevel(level);
    }

    public void logCustomEvent(String event) {
        // Passes null params, the same as the two-argument form with a null bundle.
        AnalyticsManager.getInstance().logEvent(event, null);
    }

    public void logCustomEvent(String event, Bundle params) {
        AnalyticsManager.getInstance().logEvent(event, params);
    }

    public void onGuideClick(int step) {
        AnalyticsManager.getInstance().logGuideClick(step);
    }

    public void propsObtain(String propId, String reason, int amount, int available) {
        AnalyticsManager.getInstance().logPropsObtain(propId, reason, amount, available);
    }

    public void propsConsume(String propId, String reason, int amount, int available) {
        AnalyticsManager.getInstance().logPropsConsume(propId, reason, amount, available);
    }

    public void onLevelEnter(String levelId) {
        // The one-argument form passes a null level type.
        AnalyticsManager.getInstance().logLevelEnter(null, levelId);
    }

    public void onLevelEnter(String levelType, String levelId) {
        AnalyticsManager.getInstance().logLevelEnter(levelType, levelId);
    }

    public void onLevelWin(String levelId, int slices) {
        AnalyticsManager.getInstance().logLevelWin(null, levelId, slices);
    }

    public void onLevelWin(String levelType, String levelId, int slices) {
        AnalyticsManager.getInstance().logLevelWin(levelType, levelId, slices);
    }

    public void reportAdRevenueToAdjust(double revenue, String currency, AdPlatform adPlatform, String adFormat, String networkName, String adUnitId) {
        // adUnitId moves to fourth place, ahead of adFormat and networkName, in logAdRevenue's
        // order; keep the two orders in step when changing either.
        AnalyticsManager.getInstance().logAdRevenue(revenue, currency, adPlatform, adUnitId, adFormat, networkName);
    }
}
