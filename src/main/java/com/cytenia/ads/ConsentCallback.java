/*
 * Called by ConsentManager when a consent gather ends, including after errors.
 */
package com.cytenia.ads;

public interface ConsentCallback {
    void onConsentGathered();
}
