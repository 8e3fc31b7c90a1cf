/*
 * Reads the Play product id from a Purchase.
 */
package com.cytenia.googleiap;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class PurchaseUtils {

    /**
     * 购买的第一个google play商品id，没有时返回""
     */
    public static String getProductId(Purchase purchase) {
        List<String> products = purchase.getProducts();
        // A purchase can hold several products; only the first one is returned.
        return products.isEmpty() ? "" : products.get(0);
    }
}
