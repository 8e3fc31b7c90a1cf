/*
 * Maps the game's product ids to Google Play SKUs using the products list in the SDK's iap config,
 * and caches Play's details for those SKUs. products() parses the config lazily on first use, and
 * lookups by game id or SKU scan that list. queryInAppProducts and querySubsProducts send the
 * configured SKUs of one type to BillingClientManager and store each returned SkuDetails in
 * detailsMap. getProductDetails therefore returns null until a query for that product's type has
 * succeeded.
 */
package com.cytenia.googleiap;

import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.cytenia.base.SdkParams;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.googleiap.api.ProductDetails;
import com.cytenia.googleiap.api.listener.OnQueryFinishedListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 计费点配置(SdkParams的"iap"部分)与google play商品信息（单例）
 */
public class ProductManager {
    private static final String TAG = "com.cytenia.googleiap.ProductManager";

    /**
     * volatile so the double-checked lock in getInstance publishes a fully built instance.
     */
    private static volatile ProductManager instance;

    /**
     * Null until the config parses. After that it holds the parsed list for the life of the
     * singleton.
     */
    private List<ProductInfo> products;

    /**
     * google play商品id -> 最近一次查询到的商品信息
     */
    private final Map<String, ProductDetails> detailsMap = new HashMap<>();

    private ProductManager() {}

    public static ProductManager getInstance() {
        if (instance == null) {
            synchronized (ProductManager.class) {
                if (instance == null)
                    instance = new ProductManager();
            }
        }
        return instance;
    }

    /**
     * 读取计费点配置: {"products":[{"productId":游戏商品id,"sku":google play商品id,"type":"inapp"|"subs","nonConsumable":bool}]}
     */
    private synchronized List<ProductInfo> products() {
        // Once parsed, the list is returned without reading SdkParams again.
        if (products != null)
            return products;
        String params = SdkParams.getIAPParams();
        if (TextUtils.isEmpty(params)) {
            LogUtils.e(TAG, "iap params is empty");
            // An empty or malformed config is not stored, so every later call reads and parses it
            // again, and lookups find nothing until it is valid.
            return new ArrayList<>();
        }
        try {
            JSONArray array = new JSONObject(params).getJSONArray("products");
            List<ProductInfo> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // productId, sku and type are required: one missing key throws and discards the
                // whole list. nonConsumable defaults to false.
                list.add(new ProductInfo(item.getString("productId"), item.getString("sku"),
                        item.getString("type"), item.optBoolean("nonConsumable")));
            }
            products = list;
        } catch (JSONException e) {
            LogUtils.e(TAG, "iap params error: " + e.getMessage());
            return new ArrayList<>();
        }
        return products;
    }

    private ProductInfo findByGameProductId(String gameProductId) {
        // The first match wins, so a game id listed twice resolves to its first entry.
        for (ProductInfo info : products())
            if (info.gameProductId.equals(gameProductId))
                return info;
        return null;
    }

    /**
     * 每个id都配置为订阅商品时返回true
     */
    public boolean checkProductIds(String[] subscriptionIds) {
        // A null array counts as valid; an empty array also passes the loop and returns true.
        if (subscriptionIds == null)
            return true;
        for (String id : subscriptionIds) {
            ProductInfo info = findByGameProductId(id);
            // An id missing from the config fails the check in the same way as one configured as
            // inapp.
            if (info == null || !BillingClient.SkuType.SUBS.equals(info.productType)) {
                LogUtils.e(TAG, "[checkProductIds] " + id + " is not a subscription in iap params");
                return false;
            }
        }
        return true;
    }

    /**
     * 游戏商品id对应的google play商品信息，未查询到时为null
     */
    public ProductDetails getProductDetails(String gameProductId) {
        ProductInfo info = findByGameProductId(gameProductId);
        // Works in two steps: the game id maps to a SKU through the config, then the SKU maps to
        // the latest queried details.
        return info == null ? null : detailsMap.get(info.sku);
    }

    /**
     * google play商品id对应的配置
     */
    public ProductInfo getProductInfo(String sku) {
        for (ProductInfo info : products())
            if (info.sku.equals(sku))
                return info;
        return null;
    }

    public String getGameProductId(String sku) {
        ProductInfo info = getProductInfo(sku);
        return info == null ? null : info.gameProductId;
    }

    public boolean isNonConsumable(String gameProductId) {
        ProductInfo info = findByGameProductId(gameProductId);
        return info != null && info.nonConsumable;
    }

    public void queryInAppProducts(OnQueryFinishedListener listener) {
        queryProducts(BillingClient.SkuType.INAPP, listener);
    }

    public void querySubsProducts(OnQueryFinishedListener listener) {
        queryProducts(BillingClient.SkuType.SUBS, listener);
    }

    private void queryProducts(final String type, final OnQueryFinishedListener listener) {
        // Collects only SKUs of the requested type. If none are configured, the query is still
        // sent with an empty list.
        List<String> skus = new ArrayList<>();
        for (ProductInfo info : products())
            if (info.productType.equals(type))
                skus.add(info.sku);

        BillingClientManager.getInstance().querySkuDetailsAsync(type, skus, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                // On failure, detailsMap keeps whatever earlier queries stored.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    LogUtils.e(TAG, "[queryProducts] " + type + " fail: " + result.getResponseCode());
                    if (listener != null)
                        listener.onQueryFail(result.getResponseCode(), result.getDebugMessage());
                    return;
                }
                List<ProductDetails> list = new ArrayList<>();
                for (SkuDetails skuDetails : skuDetailsList) {
                    ProductDetails details = new ProductDetails(skuDetails);
                    // Keyed by SKU. A later query overwrites older details for the same SKU, while
                    // SKUs Play didn't return keep their old entries.
                    detailsMap.put(skuDetails.getSku(), details);
                    list.add(details);
                }
                if (listener != null)
                    listener.onQuerySuccess(type, list);
            }
        });
    }
}
