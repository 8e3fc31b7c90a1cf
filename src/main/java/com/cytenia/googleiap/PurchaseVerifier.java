/*
 * Sends a purchase's SKU, order id and token to the SDK backend for checking, then turns the
 * answer into a GooglePurchase or an error code. Listener calls from verifyPurchase are posted to
 * the main looper through mainHandler, whatever thread the HTTP callback runs on. verifyPurchase
 * is the core: checkPurchase runs it with no listener and the cheat flag enabled.
 * isValidSubscription first asks BillingClientManager for owned subscriptions, then verifies the
 * one that matches the requested product.
 */
package com.cytenia.googleiap;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cytenia.base.SdkParams;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.common.net.HttpRequester;
import com.cytenia.base.common.net.RequestCallback;
import com.cytenia.base.common.net.request.RequestParams;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.googleiap.api.GooglePurchase;
import com.cytenia.googleiap.api.listener.OnQuerySubValidListener;
import com.cytenia.googleiap.api.listener.OnVerifyPurchaseListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 向SDK后台校验支付数据（单例），结果在主线程回调
 */
public class PurchaseVerifier {
    private static final String TAG = "com.cytenia.googleiap.PurchaseVerifier";

    /**
     * 后台认为该购买无效
     */
    public static final int ERROR_INVALID_PURCHASE = 1001;

    private static volatile PurchaseVerifier instance;

    /**
     * Bound to the main looper, so posted runnables run on the UI thread wherever the request
     * completes.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private PurchaseVerifier() {}

    public static PurchaseVerifier getInstance() {
        if (instance == null) {
            synchronized (PurchaseVerifier.class) {
                if (instance == null)
                    instance = new PurchaseVerifier();
            }
        }
        return instance;
    }

    /**
     * @param productId 游戏商品id，为空时由google play商品id查配置
     * @param markCheat 后台认为无效时设置作弊标记
     * @param listener  可为null
     */
    public void verifyPurchase(final Purchase purchase, final String productId, final boolean markCheat,
                               final OnVerifyPurchaseListener listener) {
        // Takes the purchase's first product; the backend receives only that one SKU.
        final String sku = PurchaseUtils.getProductId(purchase);
        Map<String, Object> params = new HashMap<>();
        params.put("appKey", SdkParams.getAppkey());
        params.put("sku", sku);
        params.put("orderId", purchase.getOrderId());
        params.put("purchaseToken", purchase.getPurchaseToken());
        // The body is these four values as one JSON object. RequestParams leaves out a null order
        // id.
        HttpRequester.post("/iap/verify", new RequestParams(params), new RequestCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    // optBoolean gives false for a missing key, so an answer without "valid" is
                    // treated as invalid.
                    if (!json.optBoolean("valid")) {
                        if (markCheat)
                            ZeusOSSDK.getInstance().setCheatFlag(true);
                        // Invalid purchases go through the same onFailure as request errors, so
                        // the listener sees ERROR_INVALID_PURCHASE with the backend's message.
                        onFailure(ERROR_INVALID_PURCHASE, json.optString("message"));
                        return;
                    }
                    // When no game id is given, the SKU is mapped back through the config. The
                    // result is null when the SKU isn't configured.
                    String id = TextUtils.isEmpty(productId) ? ProductManager.getInstance().getGameProductId(sku) : productId;
                    // expireTime defaults to 0 when absent, and GooglePurchase treats 0 as not a
                    // valid subscription.
                    final GooglePurchase googlePurchase = new GooglePurchase(id, purchase.getPurchaseToken(), json.optLong("expireTime"));
                    LogUtils.d(TAG, "[verifyPurchase] " + sku + " valid, expire time " + googlePurchase.getSubscribeExpireTime());
                    if (listener != null)
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onVerifyFinish(googlePurchase);
                            }
                        });
                } catch (JSONException e) {
                    // A response body that isn't a JSON object is reported with code -1.
                    onFailure(-1, "bad answer: " + e.getMessage());
                }
            }

            @Override
            public void onFailure(final int code, final String message) {
                // Reached for request failures and, from onSuccess above, for invalid or
                // unparseable answers. It always logs before posting to the listener.
                LogUtils.e(TAG, "[verifyPurchase] " + sku + " fail: " + code + " " + message);
                if (listener != null)
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onVerifyError(code, message);
                        }
                    });
            }
        });
    }

    /**
     * 校验查询到的购买，无效时设置作弊标记
     */
    public void checkPurchase(Purchase purchase) {
        // With no listener and no game id, an invalid result has two effects only: the cheat flag
        // is set and a log line is written.
        verifyPurchase(purchase, null, true, null);
    }

    /**
     * 查询已拥有的订阅并向后台校验；未拥有时回调无效的订阅
     */
    public void isValidSubscription(final String productId, final String gameProductId, final OnQuerySubValidListener listener) {
        // listener must not be null, because every path below calls it.
        BillingClientManager.getInstance().queryPurchasesAsync(BillingClient.SkuType.SUBS, new PurchaseQueryListener() {
            @Override
            public void onQueryPurchaseFinish(String productType, int responseCode, List<Purchase> purchases) {
                if (responseCode != BillingClient.BillingResponseCode.OK) {
                    listener.onQuerySubValidFail(responseCode, "query purchases fail");
                    return;
                }
                for (Purchase purchase : purchases) {
                    // Compares productId with the purchase's Play product ids. Only the first
                    // matching subscription is verified.
                    if (purchase.getProducts().contains(productId)) {
                        // markCheat is false here, so an invalid subscription is reported as a
                        // failure without setting the cheat flag.
                        verifyPurchase(purchase, gameProductId, false, new OnVerifyPurchaseListener() {
                            @Override
                            public void onVerifyFinish(GooglePurchase googlePurchase) {
                                listener.onQuerySubValidFinish(googlePurchase);
                            }

                            @Override
                            public void onVerifyError(int errorCode, String message) {
                                listener.onQuerySubValidFail(errorCode, message);
                            }
                        });
                        return;
                    }
                }
                // When no owned subscription matches, the listener gets a GooglePurchase with no
                // token and expire time 0, whose isValidSubscription returns false.
                listener.onQuerySubValidFinish(new GooglePurchase(gameProductId, null, 0));
            }
        });
    }
}
