/*
 * Holds the outcome of a backend check: the game product id, the purchase token and the
 * subscription expiry time.
 */
package com.cytenia.googleiap.api;

/**
 * 后台校验后的购买数据
 */
public class GooglePurchase {
    private final String productId;
    private final String purchaseToken;
    private final long subscribeExpireTime;

    public GooglePurchase(String productId, String purchaseToken, long subscribeExpireTime) {
        this.productId = productId;
        this.purchaseToken = purchaseToken;
        this.subscribeExpireTime = subscribeExpireTime;
    }

    public String getProductId() {
        return productId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    /**
     * 订阅到期时间(毫秒)，非订阅为0
     */
    public long getSubscribeExpireTime() {
        return subscribeExpireTime;
    }

    public boolean isValidSubscription() {
        // Compares with the device clock rather than server time. An expire time of 0, as given
        // when no subscription is owned, is never valid.
        return subscribeExpireTime > System.currentTimeMillis();
    }
}
