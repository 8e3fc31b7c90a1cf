/*
 * Show-lifecycle callbacks that a plugin ad sends to its manager, registered through
 * setAdListener.
 */
package com.cytenia.ads.core.listener;

/**
 * A plugin's full-screen ad events (reward video, and interstitial without onAdReward).
 */
public interface IRewardAdListener {
    void onAdClick();

    void onAdClose();

    void onAdReward();

    void onAdShow();

    void onAdShowError(int code, String message);
}
