/*
 * Receives MAX's paid-impression callbacks for the ad object it is attached to, and tags each one
 * with the AdType given at construction. Each paid ad first updates the stored lifetime ad revenue
 * through ZeusOSSDK. It then sends an "ad_impression" revenue event and a logAdRevenue call, both
 * in USD.
 */
package com.cytenia.adapter.max;

import android.os.Bundle;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.cytenia.ads.core.AdType;
import com.cytenia.base.AnalyticsManager;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.api.AdPlatform;
import com.cytenia.base.common.utils.LogUtils;

/**
 * MAX's revenue listener: each paid ad adds to the ads LTV and is reported as an ad impression and
 * to Adjust.
 */
public class MaxRevenueCallback implements MaxAdRevenueListener {

    private static final String TAG = "com.cytenia.adapter.max.MaxRevenueCallback";

    private final AdType adType;

    public MaxRevenueCallback(AdType adType) {
        this.adType = adType;
    }

    @Override
    public void onAdRevenuePaid(MaxAd maxAd) {
        double revenue = maxAd.getRevenue();
        LogUtils.d(TAG, adType + " revenue paid: " + revenue + ", unit: " + maxAd.getAdUnitId());

        // saveAdsLTV stores the total, in micros.
        double ltv = ZeusOSSDK.getInstance().getAdsLTV() + revenue;
        // Worked example: a stored value of 0.5 plus revenue of 0.0023 gives 0.5023, and
        // Math.round(502300.0) passes 502300 as a long.
        ZeusOSSDK.getInstance().saveAdsLTV(Math.round(ltv * 1000000));

        Bundle params = new Bundle();
        params.putString("ad_platform", "appLovin");
        params.putString("ad_source", maxAd.getNetworkName());
        // name() gives the enum constant text, for example "BANNER" or "INTERSTITIAL".
        params.putString("ad_format", adType.name());
        params.putString("ad_unit_name", maxAd.getAdUnitId());
        params.putDouble("value", revenue);
        params.putString("currency", "USD");
        ZeusOSSDK.getInstance().onAdsRevenue("ad_impression", params);

        AnalyticsManager.getInstance().logAdRevenue(revenue, "USD", AdPlatform.MAX,
                maxAd.getAdUnitId(), adType.name(), maxAd.getNetworkName());
    }
}
