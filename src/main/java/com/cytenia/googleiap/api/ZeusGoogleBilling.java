/*
 * Facade over the IapManager and PurchaseVerifier singletons that keeps no state of its own. Every
 * setter writes straight into IapManager and returns this, so configuration calls can be chained.
 * The subscription ids, verification mode and listeners must be set first, and build is called
 * last to connect. Purchases, consumes and purchase queries then go through IapManager, and their
 * results come back through the listeners set earlier. Verification and subscription checks go to
 * PurchaseVerifier and answer only the listener passed with each call.
 */
package com.cytenia.googleiap.api;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.cytenia.googleiap.IapManager;
import com.cytenia.googleiap.PurchaseVerifier;
import com.cytenia.googleiap.api.listener.OnConsumeFinishedListener;
import com.cytenia.googleiap.api.listener.OnPurchaseFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryPurchaseAsyncListener;
import com.cytenia.googleiap.api.listener.OnQuerySubValidListener;
import com.cytenia.googleiap.api.listener.OnStartSetupFinishedListener;
import com.cytenia.googleiap.api.listener.OnVerifyPurchaseListener;

/**
 * Google Play 内购对外接口（单例），见{@link IapManager}
 */
public class ZeusGoogleBilling {

    /**
     * volatile so that the double-checked lock in getInstance makes a fully built object visible
     * to every thread that reads it.
     */
    private static volatile ZeusGoogleBilling instance;

    private ZeusGoogleBilling() {}

    public static ZeusGoogleBilling getInstance() {
        // The first check skips locking once the instance exists; the second check, inside the
        // lock, stops two threads that both saw null from making two instances.
        if (instance == null) {
            synchronized (ZeusGoogleBilling.class) {
                if (instance == null)
                    instance = new ZeusGoogleBilling();
            }
        }
        return instance;
    }

    public String getSdkVersionName() {
        return "1.0.0";
    }

    /**
     * 订阅商品id，须在build之前设置
     */
    public ZeusGoogleBilling setSubProductIds(String[] subProductIds) {
        IapManager.getInstance().setSubscriptionIds(subProductIds);
        return this;
    }

    public ZeusGoogleBilling setAutoVerify(boolean autoVerify) {
        IapManager.getInstance().setAutoVerify(autoVerify);
        return this;
    }

    public ZeusGoogleBilling setOnPurchaseFinishedListener(OnPurchaseFinishedListener listener) {
        IapManager.getInstance().setPurchaseFinishedListener(listener);
        return this;
    }

    public ZeusGoogleBilling setOnQueryFinishedListener(OnQueryFinishedListener listener) {
        IapManager.getInstance().setQueryFinishedListener(listener);
        return this;
    }

    public ZeusGoogleBilling setOnConsumeFinishedListener(OnConsumeFinishedListener listener) {
        IapManager.getInstance().setConsumeFinishedListener(listener);
        return this;
    }

    public ZeusGoogleBilling setOnStartSetupFinishedListener(OnStartSetupFinishedListener listener) {
        IapManager.getInstance().setStartSetupFinishedListener(listener);
        return this;
    }

    public ZeusGoogleBilling setOnQueryPurchaseAsyncListener(OnQueryPurchaseAsyncListener listener) {
        IapManager.getInstance().setQueryPurchaseAsyncListener(listener);
        return this;
    }

    /**
     * 连接google play，成功后查询商品信息
     */
    public void build(Context context) {
        IapManager.getInstance().init(context);
    }

    /**
     * Starts an in-app purchase through IapManager.purchase; the outcome arrives on the
     * OnPurchaseFinishedListener set earlier, not as a return value.
     */
    public void purchaseInApp(Activity activity, String productId, String developerPayload) {
        IapManager.getInstance().purchase(activity, productId, developerPayload);
    }

    /**
     * Subscriptions go through IapManager.purchaseWithPayload instead of purchase; results reach
     * the same purchase listener.
     */
    public void purchaseSubs(Activity activity, String productId, String developerPayload) {
        IapManager.getInstance().purchaseWithPayload(activity, productId, developerPayload);
    }

    /**
     * The outcome goes to the OnConsumeFinishedListener set earlier, which hands back a
     * PurchaseInfo.
     */
    public void consumeAsync(PurchaseInfo purchaseInfo) {
        IapManager.getInstance().consumeAsync(purchaseInfo);
    }

    public void queryPurchasesInAppAsync() {
        // The type strings are Play Billing's product types; results arrive on the
        // OnQueryPurchaseAsyncListener set earlier.
        IapManager.getInstance().queryPurchases("inapp");
    }

    public void queryPurchasesSubsAsync() {
        IapManager.getInstance().queryPurchases("subs");
    }

    /**
     * 后台校验支付数据
     * @param productId 游戏商品id，内购可为空
     */
    public void verifyPurchase(Purchase purchase, String productId, OnVerifyPurchaseListener listener) {
        // The verification result reaches only the listener passed here, never the listeners
        // stored in IapManager.
        PurchaseVerifier.getInstance().verifyPurchase(purchase, productId, false, listener);
    }

    /**
     * 查询已拥有的订阅是否仍在有效期内
     * @param productId google play商品id
     * @param gameProductId 游戏商品id
     */
    public void isValidSubscription(String productId, String gameProductId, OnQuerySubValidListener listener) {
        // Like verifyPurchase, this bypasses IapManager, and the answer goes only to the listener
        // given.
        PurchaseVerifier.getInstance().isValidSubscription(productId, gameProductId, listener);
    }
}
