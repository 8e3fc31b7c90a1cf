/*
 * Notified when the SDK's start-up finishes.
 */
package com.cytenia.base.api;

public interface BaseSDKInitFinishCallback {
    void onInitFinish();
}
