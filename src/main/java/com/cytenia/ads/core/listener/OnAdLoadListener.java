/*
 * Outcome of one load request: success, or a failure with the instance, an error code and a
 * message.
 */
package com.cytenia.ads.core.listener;

public interface OnAdLoadListener {
    void onAdLoaded();

    void onAdError(String adInstance, int errorCode, String message);
}
