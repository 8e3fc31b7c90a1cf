/*
 * Callbacks for ZeusGoogleBilling.consumeAsync: success, failure with a billing response code, or
 * a repeat request.
 */
package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.PurchaseInfo;

/**
 * 商品消耗结果
 */
public interface OnConsumeFinishedListener {
    void onConsumeSuccess(PurchaseInfo purchaseInfo);

    void onConsumeFail(int responseCode, PurchaseInfo purchaseInfo);

    /**
     * 同一个购买正在消耗中
     */
    void onRepeatConsume(PurchaseInfo purchaseInfo);
}
