package com.cytenia.ads.api.listener;

/**
 * Told once the ad module has finished starting (or found no platform to start).
 */
public interface InitListener {
    void onFinish();
}
