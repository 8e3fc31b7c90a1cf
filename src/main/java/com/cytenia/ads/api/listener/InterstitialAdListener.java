/*
 * Reports an interstitial ad's error with code and message, its showing and its closing.
 */
package com.cytenia.ads.api.listener;

public interface InterstitialAdListener {
    void onAdError(int code, String message);

    void onAdShow();

    void onAdClose();
}
