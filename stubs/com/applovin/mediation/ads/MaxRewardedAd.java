// Stand-in for AppLovin MAX's MaxRewardedAd.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

public class MaxRewardedAd extends FullscreenAd {
    /** What the user does with a shown ad: watches to the reward, and closes it; set by a test. */
    public static volatile boolean userEarnsReward = true;
    public static volatile boolean userClosesAd = true;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    public static MaxRewardedAd getInstance(String adUnitId) {
        // Makes a new ad on each call, unlike AppLovin MAX, which returns one shared instance per
        // ad unit.
        return new MaxRewardedAd(adUnitId);
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
    }

    @Override
    void afterDisplayed(MaxAd ad) {
        if (userEarnsReward) {
            ((MaxRewardedAdListener) listener).onUserRewarded(ad, new MaxReward());
        }
        if (userClosesAd) {
            listener.onAdHidden(ad);
        }
    }
}
