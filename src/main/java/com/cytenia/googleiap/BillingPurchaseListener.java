/*
 * Receives launchBillingFlow outcomes: a completed or pending purchase with its response code, a
 * cancel, or a failure code.
 */
package com.cytenia.googleiap;

import com.android.billingclient.api.Purchase;

/**
 * 支付流程结果，见{@link BillingClientManager#launchBillingFlow}
 */
public interface BillingPurchaseListener {
    void onPurchaseCompleted(int responseCode, Purchase purchase);

    void onPurchasePending(int responseCode, Purchase purchase);

    void onPurchaseCanceled();

    void onPurchaseFailed(int responseCode);
}
