/*
 * Called by a plugin once its ad SDK has finished starting.
 */
package com.cytenia.ads.core.listener;

public interface IInitListener {
    void onPlatformInitComplete();
}
