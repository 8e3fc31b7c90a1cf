/*
 * Wraps one SkuDetails from the Play Billing library and reads its sku, formatted price and
 * currency code from it on every call, so nothing is copied or cached here.
 */
package com.cytenia.googleiap.api;

import com.android.billingclient.api.SkuDetails;

/**
 * google play返回的商品信息
 */
public class ProductDetails {
    /**
     * Never reassigned; if it is null, the three field getters throw NullPointerException.
     */
    private final SkuDetails skuDetails;

    public ProductDetails(SkuDetails skuDetails) {
        this.skuDetails = skuDetails;
    }

    public String getPlatformSku() {
        return skuDetails.getSku();
    }

    /**
     * 带货币符号的价格，如 "$0.99"
     */
    public String getPrice() {
        return skuDetails.getPrice();
    }

    public String getCurrencyCode() {
        return skuDetails.getPriceCurrencyCode();
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }
}
