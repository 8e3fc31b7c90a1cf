/*
 * Callbacks for a purchase flow: completed and pending carry a response code and a purchase, while
 * cancel, failure and error carry less.
 */
package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.PurchaseInfo;

/**
 * 支付结果
 */
public interface OnPurchaseFinishedListener {
    void onPurchaseCompleted(int responseCode, PurchaseInfo purchaseInfo);

    void onPurchasePending(int responseCode, PurchaseInfo purchaseInfo);

    void onPurchaseCanceled();

    void onPurchaseFailed(int responseCode);

    void onPurchaseError(String message);
}
