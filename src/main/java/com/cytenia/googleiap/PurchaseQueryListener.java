/*
 * Receives a purchase query result: the queried product type, Play's response code and the
 * purchases found.
 */
package com.cytenia.googleiap;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * 已购买商品查询结果，见{@link BillingClientManager#queryPurchasesAsync}
 */
public interface PurchaseQueryListener {
    void onQueryPurchaseFinish(String productType, int responseCode, List<Purchase> purchases);
}
