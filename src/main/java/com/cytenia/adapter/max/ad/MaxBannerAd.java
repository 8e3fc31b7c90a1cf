/*
 * Wraps a single MaxAdView that is built in the constructor with a revenue listener and a load
 * listener. loadAd attaches the view to the activity's content the first time, makes it visible
 * and requests an ad. hide only sets the view to GONE, so it stays attached and the next loadAd
 * reuses it. Only load results are forwarded; the display, hide, click and display-failure
 * callbacks are left empty.
 */
package com.cytenia.adapter.max.ad;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.cytenia.adapter.max.MaxRevenueCallback;
import com.cytenia.ads.core.AdType;
import com.cytenia.ads.core.listener.OnAdLoadListener;
import com.cytenia.ads.plugins.IBannerAd;
import com.cytenia.base.common.utils.LogUtils;

/**
 * One MAX banner view, added to the activity's content on the first load.
 */
public class MaxBannerAd implements IBannerAd {
    private static final String TAG = MaxBannerAd.class.getName();

    private final MaxAdView adView;
    /**
     * Holds the listener of the latest loadAd call. Each call replaces it, so any later load
     * result goes to the newest listener.
     */
    private OnAdLoadListener mLoadAdListener;

    public MaxBannerAd(Activity activity, String adUnitId) {
        // The view is tied to the constructor's activity, while loadAd adds it to the content of
        // whichever activity it is given.
        adView = new MaxAdView(adUnitId, activity);
        adView.setRevenueListener(new MaxRevenueCallback(AdType.BANNER));
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd maxAd) {
                LogUtils.d(TAG, "banner loaded");
                if (mLoadAdListener != null) {
                    mLoadAdListener.onAdLoaded();
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError maxError) {
                LogUtils.d(TAG, "banner onAdLoadFailed:" + maxError.getCode());
                // The listener is null only when loadAd was given null; in that case a failure is
                // just logged.
                if (mLoadAdListener != null) {
                    mLoadAdListener.onAdError(adUnitId, maxError.getCode(), maxError.getMessage());
                }
            }

            @Override
            public void onAdDisplayed(MaxAd maxAd) {
            }

            @Override
            public void onAdHidden(MaxAd maxAd) {
            }

            @Override
            public void onAdClicked(MaxAd maxAd) {
            }

            @Override
            public void onAdDisplayFailed(MaxAd maxAd, MaxError maxError) {
            }
        });
    }

    @Override
    public void loadAd(Activity activity, int alignment, OnAdLoadListener loadAdListener) {
        mLoadAdListener = loadAdListener;
        // The parent is null only before the first successful add. Without this guard, addView
        // would throw IllegalStateException for a view that already has a parent. Because of the
        // guard, the alignment of later calls is ignored, since layout params are set only here.
        if (adView.getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The third argument of FrameLayout.LayoutParams is gravity. For example,
            // Gravity.BOTTOM puts the full-width, content-high banner at the bottom of the screen.
            content.addView(adView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, alignment));
        }
        // Needed to undo an earlier hide(), because the view is reused rather than re-added.
        adView.setVisibility(View.VISIBLE);
        adView.loadAd();
    }

    @Override
    public void hide() {
        adView.setVisibility(View.GONE);
    }
}
