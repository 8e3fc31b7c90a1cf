/*
 * Eager singleton that keeps five counters in memory and mirrors each one as a string in
 * ZeusCache. load must run before the getters return stored values; until then they give 0 or
 * false. Every method is synchronized on the instance, so a setter's memory update and its save
 * happen together.
 */
package com.cytenia.base;

import android.text.TextUtils;

import com.cytenia.base.common.cache.ZeusCache;

/**
 * Ads LTV, purchase LTV, pay count, RV count and the cheat flag, kept in ZeusCache across starts.
 * load reads them back; each setter saves at once.
 */
public class AdStatsStore {
    private static final String KEY_ADS_LTV = "cytenia_ads_ltv";
    private static final String KEY_PURCHASE_LTV = "cytenia_purchase_ltv";
    private static final String KEY_PAY_COUNT = "cytenia_pay_count";
    private static final String KEY_RV_COUNT = "cytenia_rv_count";
    private static final String KEY_CHEAT = "cytenia_cheat_flag";

    private static final AdStatsStore instance = new AdStatsStore();

    private double adsLTV;
    private double purchaseLTV;
    private int payCount;
    private int rvCount;
    private boolean cheatFlag;

    private AdStatsStore() {}

    public static AdStatsStore getInstance() {
        return instance;
    }

    public synchronized void load() {
        ZeusCache cache = ZeusCache.getInstance();
        adsLTV = parseDouble(cache.getString(KEY_ADS_LTV));
        purchaseLTV = parseDouble(cache.getString(KEY_PURCHASE_LTV));
        // Counts are parsed as doubles and then cast. For example, "3" becomes 3, and "2.9" would
        // be truncated to 2.
        payCount = (int) parseDouble(cache.getString(KEY_PAY_COUNT));
        rvCount = (int) parseDouble(cache.getString(KEY_RV_COUNT));
        // Only the exact string "1" counts as true; "0", empty or missing all give false.
        cheatFlag = "1".equals(cache.getString(KEY_CHEAT));
    }

    private static double parseDouble(String value) {
        // Null or empty values, as well as unparseable text, all give 0, so load never throws on
        // bad stored data.
        if (TextUtils.isEmpty(value)) {
            return 0;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public synchronized double getAdsLTV() {
        return adsLTV;
    }

    public synchronized void setAdsLTV(double value) {
        adsLTV = value;
        // String.valueOf(0.5) saves "0.5", which parseDouble reads back unchanged on the next
        // load.
        ZeusCache.getInstance().saveString(KEY_ADS_LTV, String.valueOf(value));
    }

    public synchronized double getPurchaseLTV() {
        return purchaseLTV;
    }

    public synchronized void setPurchaseLTV(double value) {
        purchaseLTV = value;
        ZeusCache.getInstance().saveString(KEY_PURCHASE_LTV, String.valueOf(value));
    }

    public synchronized int getPayCount() {
        return payCount;
    }

    public synchronized void incrementPayCount() {
        // The new count is saved right after the increment. Past Integer.MAX_VALUE an int ++ wraps
        // to a negative number.
        payCount++;
        ZeusCache.getInstance().saveString(KEY_PAY_COUNT, String.valueOf(payCount));
    }

    public synchronized int getRVCount() {
        return rvCount;
    }

    public synchronized void incrementRVCount() {
        rvCount++;
        ZeusCache.getInstance().saveString(KEY_RV_COUNT, String.valueOf(rvCount));
    }

    public synchronized boolean getCheatFlag() {
        return cheatFlag;
    }

    public synchronized void setCheatFlag(boolean flag) {
        cheatFlag = flag;
        ZeusCache.getInstance().saveString(KEY_CHEAT, flag ? "1" : "0");
    }
}
