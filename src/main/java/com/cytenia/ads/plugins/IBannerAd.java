/*
 * Platform banner: loadAd places the banner and loads it, and hide only takes it off screen.
 */
package com.cytenia.ads.plugins;

import android.app.Activity;

import com.cytenia.ads.core.listener.OnAdLoadListener;

public interface IBannerAd {
    /**
     * Shows the banner in the activity's content at alignment (a Gravity value) and loads it.
     */
    void loadAd(Activity activity, int alignment, OnAdLoadListener loadAdListener);

    void hide();
}
