/*
 * Callbacks for ZeusGoogleBilling.isValidSubscription: a GooglePurchase when it finishes, or an
 * error code and message.
 */
package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.GooglePurchase;

/**
 * 订阅是否有效的查询结果
 */
public interface OnQuerySubValidListener {
    void onQuerySubValidFinish(GooglePurchase googlePurchase);

    void onQuerySubValidFail(int errorCode, String message);
}
