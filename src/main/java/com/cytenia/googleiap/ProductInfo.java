/*
 * Immutable record of one configured product. Its fields are package-private, so ProductManager
 * reads them directly.
 */
package com.cytenia.googleiap;

/**
 * 计费点配置中的一个商品
 */
public class ProductInfo {
    final String gameProductId;
    final String sku;
    final String productType;
    /**
     * Read by isNonConsumable; an entry without the key in the config yields false.
     */
    final boolean nonConsumable;

    ProductInfo(String gameProductId, String sku, String productType, boolean nonConsumable) {
        this.gameProductId = gameProductId;
        this.sku = sku;
        this.productType = productType;
        this.nonConsumable = nonConsumable;
    }

    /**
     * "inapp" 或 "subs"
     */
    public String getProductType() {
        return productType;
    }
}
