/*
 * Mutable pair of a game-side product id and a Play Billing Purchase, handed to the consume and
 * purchase-query listeners; both fields stay null until their setters run.
 */
package com.cytenia.googleiap.api;

import com.android.billingclient.api.Purchase;

/**
 * 游戏商品id与google play的购买数据
 */
public class PurchaseInfo {
    private String gameProductId;
    private Purchase purchase;

    public String getGameProductId() {
        return gameProductId;
    }

    public void setGameProductId(String gameProductId) {
        this.gameProductId = gameProductId;
    }

    public Purchase getPurchase() {
        return purchase;
    }

    public void setPurchase(Purchase purchase) {
        this.purchase = purchase;
    }
}
