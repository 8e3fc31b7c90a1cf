/*
 * Reports a rewarded ad as ready, or its load failure with code and message.
 */
package com.cytenia.ads.api.listener;

public interface RewardAdLoadListener {
    void onRewardAdReady();

    void onRewardAdLoadFailed(int code, String message);
}
