/*
 * Told whether the billing connection started, with Play's response code on failure.
 */
package com.cytenia.googleiap;

/**
 * BillingClient连接结果，见{@link BillingClientManager#startConnection}
 */
public interface BillingSetupListener {
    void onSetupSuccess();

    void onSetupFail(int responseCode);
}
