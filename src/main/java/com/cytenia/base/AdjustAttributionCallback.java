/*
 * Receives Adjust attribution data whenever it changes.
 */
package com.cytenia.base;

public interface AdjustAttributionCallback {
    void onAttributionChanged(AdjustAttributionData attributionData);
}
