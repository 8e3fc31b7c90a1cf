// Stand-in for AppLovin MAX's MaxAdView (a banner view).
package com.applovin.mediation.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

public class MaxAdView extends FrameLayout {
    // How long a load of any stand-in ad takes.
    static final long LOAD_TIME_MS = 50;

    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public MaxAdView(String adUnitId, Context context) {
        super(context);
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * On the main looper after LOAD_TIME_MS: onAdLoadFailed when a test made this unit fail, else onAdLoaded and the
     * revenue of the banner's impression.
     */
    public void loadAd() {
        // Loads once and never refreshes, unlike AppLovin MAX banners, which refresh on their own
        // by default, and revenue is paid right at load.
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            if (MaxAd.loadFails(adUnitId)) {
                listener.onAdLoadFailed(adUnitId, new MaxError(204, "No Fill"));
                return;
            }
            MaxAd ad = new MaxAd(adUnitId);
            listener.onAdLoaded(ad);
            if (revenueListener != null) {
                revenueListener.onAdRevenuePaid(ad);
            }
        }, LOAD_TIME_MS);
    }
}
