/*
 * Wraps one Google Play BillingClient in a process-wide singleton. startConnection builds the
 * client and stores a purchase listener; the other methods launch purchases, consume or
 * acknowledge them, and query owned purchases, history and SKU details. Purchase results don't
 * come back from launchBillingFlow. Play delivers them to purchasesUpdatedListener, which sorts
 * them by response code and purchase state and forwards them to the BillingPurchaseListener given
 * at connection. startConnection must run first: until then billingClient is null and most methods
 * log and return early. Tokens being consumed are tracked, so the same token is never sent for
 * consumption twice at once.
 */
package com.cytenia.googleiap;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.googleiap.api.PurchaseInfo;
import com.cytenia.googleiap.api.ProductDetails;
import com.cytenia.googleiap.api.listener.OnConsumeFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryHistoryPurchaseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Google Play BillingClient 封装（单例）
 */
public class BillingClientManager {
    private static final String TAG = "com.cytenia.googleiap.BillingClientManager";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile BillingClientManager instance;

    /**
     * Null until startConnection runs. Each startConnection call replaces it with a new client.
     */
    private BillingClient billingClient;
    /**
     * Receives every purchase-flow outcome, both from purchasesUpdatedListener and from the early
     * failures in launchBillingFlow.
     */
    private BillingPurchaseListener purchaseListener;

    /**
     * 正在消耗的购买token
     */
    private final Set<String> consumingTokens = Collections.synchronizedSet(new HashSet<String>());

    private BillingClientManager() {}

    public static BillingClientManager getInstance() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each building one.
        if (instance == null) {
            synchronized (BillingClientManager.class) {
                if (instance == null)
                    instance = new BillingClientManager();
            }
        }
        return instance;
    }

    public void startConnection(Context context, final BillingSetupListener setupListener, BillingPurchaseListener purchaseListener) {
        // Stored before the client is built, so it is in place before Play can deliver any
        // purchase update.
        this.purchaseListener = purchaseListener;
        // The client gets the class's own listener field, which reads purchaseListener at callback
        // time, so a later startConnection redirects updates to its new listener.
        billingClient = BillingClient.newBuilder(context).setListener(purchasesUpdatedListener).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                LogUtils.d(TAG, "[startConnection] response code = " + result.getResponseCode());
                // Only OK counts as ready. Any other code, for example BILLING_UNAVAILABLE, goes
                // to onSetupFail unchanged.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    setupListener.onSetupSuccess();
                else
                    setupListener.onSetupFail(result.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only logged here; setupListener is not told about the disconnect.
                LogUtils.e(TAG, "[startConnection] billing service disconnected");
            }
        });
    }

    /**
     * 支付结果: OK为完成或等待中，USER_CANCELED为取消，其他为失败
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
            int code = result.getResponseCode();
            LogUtils.d(TAG, "[onPurchasesUpdated] response code = " + code);
            if (code == BillingClient.BillingResponseCode.OK) {
                // An OK result with no purchase list produces no callback at all.
                if (purchases == null)
                    return;
                // Each purchase is routed by its state: PURCHASED goes to onPurchaseCompleted and
                // PENDING to onPurchasePending. A purchase in any other state is dropped with no
                // callback.
                for (Purchase purchase : purchases) {
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
                        purchaseListener.onPurchaseCompleted(code, purchase);
                    else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING)
                        purchaseListener.onPurchasePending(code, purchase);
                }
            } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
                purchaseListener.onPurchaseCanceled();
            } else {
                // Every other code, for example ITEM_ALREADY_OWNED or SERVICE_UNAVAILABLE, reaches
                // onPurchaseFailed unchanged.
                purchaseListener.onPurchaseFailed(code);
            }
        }
    };

    /**
     * Opens the Play purchase screen for the given product. The outcome normally arrives later
     * through purchasesUpdatedListener; only failures detected here are reported directly.
     */
    public void launchBillingFlow(Activity activity, ProductDetails details) {
        if (billingClient == null) {
            LogUtils.e(TAG, "[launchBillingFlow] billing client not connected");
            // Returns with no listener callback when not connected, unlike the missing-details
            // case below.
            return;
        }
        if (details == null) {
            LogUtils.e(TAG, "[launchBillingFlow] product details not found");
            // A product whose details were never queried is reported as ITEM_UNAVAILABLE.
            purchaseListener.onPurchaseFailed(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
            return;
        }
        // Uses the SkuDetails held inside ProductDetails, so the product must come from an earlier
        // SKU details query.
        BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(details.getSkuDetails()).build();
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // A launch that Play rejects at once is reported here with Play's code.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK)
            purchaseListener.onPurchaseFailed(result.getResponseCode());
    }

    /**
     * 消耗商品；同一token正在消耗时回调onRepeatConsume
     */
    public void consumeAsync(final PurchaseInfo purchaseInfo, final OnConsumeFinishedListener listener) {
        if (billingClient == null) {
            LogUtils.e(TAG, "[consumeAsync] billing client not connected");
            if (listener != null)
                listener.onConsumeFail(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, purchaseInfo);
            return;
        }
        // purchaseInfo must not be null; listener may be null.
        final String token = purchaseInfo.getPurchase().getPurchaseToken();
        // Set.add returns false when the token is already in flight. A second consume of the same
        // purchase before the first answers therefore gets onRepeatConsume and no second request.
        if (!consumingTokens.add(token)) {
            if (listener != null)
                listener.onRepeatConsume(purchaseInfo);
            return;
        }
        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(token).build();
        billingClient.consumeAsync(params, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                // Removed first, whatever the result, so a failed consume can be retried with the
                // same token.
                consumingTokens.remove(token);
                LogUtils.d(TAG, "[consumeAsync] response code = " + result.getResponseCode());
                if (listener == null)
                    return;
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK)
                    listener.onConsumeSuccess(purchaseInfo);
                else
                    listener.onConsumeFail(result.getResponseCode(), purchaseInfo);
            }
        });
    }

    public void queryPurchasesAsync(final String type, final PurchaseQueryListener listener) {
        if (billingClient == null) {
            LogUtils.e(TAG, "[queryPurchasesAsync] billing client not connected");
            // Answers with SERVICE_DISCONNECTED and an empty list, so the listener always gets a
            // callback; the listener must not be null here.
            listener.onQueryPurchaseFinish(type, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, new ArrayList<Purchase>());
            return;
        }
        billingClient.queryPurchasesAsync(type, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                // Passes the requested type back, so one listener can serve both inapp and subs
                // queries.
                listener.onQueryPurchaseFinish(type, result.getResponseCode(), purchases);
            }
        });
    }

    public void queryPurchaseHistoryAsync(final String type, final OnQueryHistoryPurchaseListener listener) {
        // Unlike queryPurchasesAsync, this makes no callback at all when not connected or when the
        // listener is null.
        if (billingClient == null || listener == null) {
            LogUtils.e(TAG, "[queryPurchaseHistoryAsync] billing client not connected or no listener");
            return;
        }
        billingClient.queryPurchaseHistoryAsync(type, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(BillingResult result, List<PurchaseHistoryRecord> records) {
                listener.onQueryHistoryPurchaseFinish(type, result.getResponseCode(), records);
            }
        });
    }

    public void querySkuDetailsAsync(String type, List<String> skus, SkuDetailsResponseListener listener) {
        // Precondition: startConnection has already run, because billingClient is used directly
        // here.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
        billingClient.querySkuDetailsAsync(params, listener);
    }

    /**
     * 确认购买(订阅)，未确认的购买会被google play退款
     */
    public void acknowledgePurchase(final Purchase purchase) {
        // Skips calls made before connection, pending purchases and purchases already
        // acknowledged, so it can be called for any purchase.
        if (billingClient == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || purchase.isAcknowledged())
            return;
        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult result) {
                // The result is only logged; the caller is not told whether the acknowledgement
                // succeeded.
                LogUtils.d(TAG, "[acknowledgePurchase] " + purchase.getOrderId() + " response code = " + result.getResponseCode());
            }
        });
    }
}
