/*
 * Sends purchase success and failure analytics through ZeusOSSDK.onPayEvent, each as a named event
 * with a Bundle of parameters.
 */
package com.cytenia.googleiap;

import android.os.Bundle;

import com.cytenia.base.ZeusOSSDK;

/**
 * 内购统计事件
 */
public class PurchaseEventReporter {

    public static void reportPurchaseSuccess(String productId, String orderId) {
        Bundle params = new Bundle();
        params.putString("product_id", productId);
        params.putString("order_id", orderId);
        ZeusOSSDK.getInstance().onPayEvent("iap_purchase_success", params);
    }

    public static void reportPurchaseFailed(String productId, int errorCode) {
        Bundle params = new Bundle();
        params.putString("product_id", productId);
        // The error code is stored as an int, while the success event carries the order id as a
        // string.
        params.putInt("error_code", errorCode);
        ZeusOSSDK.getInstance().onPayEvent("iap_purchase_failed", params);
    }
}
