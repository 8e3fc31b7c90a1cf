/*
 * Reports a banner ad's load, or its error with a code and message.
 */
package com.cytenia.ads.api.listener;

public interface BannerAdListener {
    void onAdError(int code, String message);

    void onAdLoaded();
}
