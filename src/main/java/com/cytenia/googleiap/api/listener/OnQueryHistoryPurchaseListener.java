/*
 * Callback for a purchase-history query, giving the product type, the response code and Play
 * Billing's history records.
 */
package com.cytenia.googleiap.api.listener;

import com.android.billingclient.api.PurchaseHistoryRecord;

import java.util.List;

/**
 * 购买历史查询结果
 */
public interface OnQueryHistoryPurchaseListener {
    void onQueryHistoryPurchaseFinish(String productType, int responseCode, List<PurchaseHistoryRecord> records);
}
