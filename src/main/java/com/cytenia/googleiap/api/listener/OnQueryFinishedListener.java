/*
 * Callbacks for a product-detail query: a typed list on success, a code and message on failure, or
 * nothing on error.
 */
package com.cytenia.googleiap.api.listener;

import com.cytenia.googleiap.api.ProductDetails;

import java.util.List;

/**
 * 商品信息查询结果
 */
public interface OnQueryFinishedListener {
    /**
     * @param productType "inapp" or "subs"
     */
    void onQuerySuccess(String productType, List<ProductDetails> productDetails);

    void onQueryFail(int responseCode, String message);

    void onQueryError();
}
