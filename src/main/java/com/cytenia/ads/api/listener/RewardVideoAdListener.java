package com.cytenia.ads.api.listener;

public interface RewardVideoAdListener {
    void onAdError(int code, String message);

    void onAdShow();

    void onVideoPlayStart();

    void onVideoPlayFinish();

    /**
     * rewarded is true only when this show earned the reward.
     */
    void onAdClose(boolean rewarded);
}
