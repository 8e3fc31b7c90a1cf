// Stand-in for AppLovin MAX's MaxAd; also holds the per-unit load result a test may set.
package com.applovin.mediation;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MaxAd {
    private static final Map<String, Double> unitRevenue = new ConcurrentHashMap<>();
    private static final Set<String> failingUnits = ConcurrentHashMap.newKeySet();

    private final String adUnitId;
    private final double revenue;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
        Double value = unitRevenue.get(adUnitId);
        // Revenue is the unit's test value at the time the ad is made, else 0.
        this.revenue = value != null ? value : 0;
    }

    /** Revenue (USD) that ads of this unit pay from now on. */
    public static void setUnitRevenue(String adUnitId, double revenue) {
        unitRevenue.put(adUnitId, revenue);
    }

    /** Whether loads of this unit fail (no fill) from now on. */
    public static void setUnitLoadFails(String adUnitId, boolean fails) {
        if (fails) {
            failingUnits.add(adUnitId);
        } else {
            failingUnits.remove(adUnitId);
        }
    }

    public static void resetUnits() {
        unitRevenue.clear();
        failingUnits.clear();
    }

    public static boolean loadFails(String adUnitId) {
        return failingUnits.contains(adUnitId);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        // Always "AppLovin" in this stub, whatever network would have filled the ad.
        return "AppLovin";
    }

    public double getRevenue() {
        return revenue;
    }
}
