/*
 * Callbacks for ZeusGoogleBilling.verifyPurchase: a GooglePurchase when it finishes, or an error
 * code and message.
 */
package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.GooglePurchase;

/**
 * 后台校验支付数据的结果
 */
public interface OnVerifyPurchaseListener {
    void onVerifyFinish(GooglePurchase googlePurchase);

    void onVerifyError(int errorCode, String message);
}
