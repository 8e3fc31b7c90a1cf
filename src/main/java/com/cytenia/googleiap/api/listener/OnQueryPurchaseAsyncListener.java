/*
 * Callback for ZeusGoogleBilling's purchase queries: the product type, the response code and the
 * owned purchases as PurchaseInfo.
 */
package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.PurchaseInfo;

import java.util.List;

/**
 * 已购买商品查询结果
 */
public interface OnQueryPurchaseAsyncListener {
    void onQueryPurchaseFinish(String productType, int responseCode, List<PurchaseInfo> purchaseInfos);
}
