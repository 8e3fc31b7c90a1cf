/*
 * A single shared manager sits between the game and Google Play billing. init first checks the
 * configured subscription IDs with ProductManager and then opens a BillingClientManager
 * connection, handing it the two callbacks defined in this class. A successful setup sets the
 * initialized flag and queries product details. Purchases launch through launchPurchase. Their
 * results return through purchaseCallback, which checks the order id, notifies the registered
 * listener, acknowledges subscriptions, reports analytics and can verify the purchase. Listeners,
 * subscription IDs and autoVerify are plain fields read at call time, so set them before init.
 */
package com.cytenia.googleiap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.Purchase;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.analytics.api.CyteNiaAnalytics;
import com.cytenia.base.analytics.debug.DebugLogManager;
import com.cytenia.base.common.utils.LogUtils;
import com.cytenia.googleiap.api.PurchaseInfo;
import com.cytenia.googleiap.api.ZeusGoogleBilling;
import com.cytenia.googleiap.api.listener.OnConsumeFinishedListener;
import com.cytenia.googleiap.api.listener.OnPurchaseFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryHistoryPurchaseListener;
import com.cytenia.googleiap.api.listener.OnQueryPurchaseAsyncListener;
import com.cytenia.googleiap.api.listener.OnStartSetupFinishedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play 内购管理（单例）
 */
public class IapManager {

    private static final String TAG = "com.cytenia.googleiap.IapManager";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile IapManager instance = null;

    /**
     * Each listener stays null until its setter runs, and every callback null-checks it, so an
     * unset listener just means that result is dropped.
     */
    private OnStartSetupFinishedListener setupListener;
    private OnQueryFinishedListener queryListener;
    private OnPurchaseFinishedListener purchaseListener;
    private OnConsumeFinishedListener consumeListener;
    private OnQueryHistoryPurchaseListener queryHistoryListener;
    private OnQueryPurchaseAsyncListener queryPurchaseAsyncListener;

    /**
     * When true, each valid completed purchase is passed to PurchaseVerifier.verifyPurchase
     * together with developerPayload.
     */
    private boolean autoVerify = false;
    /**
     * Only onSetupSuccess sets this to true. While it is true, init returns at once, and both
     * inventory queries refuse to run while it is false.
     */
    private boolean initialized = false;

    /**
     * Holds the value passed to the most recent purchase call, and purchaseCallback reads it when
     * autoVerify is on.
     */
    private String developerPayload;

    private static final Object lock = new Object();

    /**
     * Passed to ProductManager.checkProductIds during init and checked again after setup to decide
     * whether to query subscription products.
     */
    private String[] subscriptionIds;

    private IapManager() {}

    public static IapManager getInstance(){
        // The first check skips the lock once the instance exists. The second check, inside the
        // lock, stops two racing threads from each creating one.
        if(instance == null){
            synchronized (lock){
                if(instance == null)
                    instance = new IapManager();
            }
        }

        return instance;
    }

    /**
     * 启动支付
     * @param activity
     * @param productId 产品id
     * @param developerPayload 开发者定义的payload
     */
    public void purchase(Activity activity, String productId, String developerPayload){
        // Stored before launching so that the asynchronous completion callback can find it.
        this.developerPayload = developerPayload;
        launchPurchase(activity, productId);
    }

    /**
     * 启动支付
     * @param activity
     * @param productId 产品id
     */
    private void launchPurchase(Activity activity, String productId){
        // A null activity or an empty product id never reaches billing, and the error goes out
        // only if a purchase listener is set.
        if(activity == null
                || TextUtils.isEmpty(productId)){
            if(purchaseListener != null) {
                LogUtils.e(TAG, "[purchase] activity or productId is null");
                purchaseListener.onPurchaseError("activity or productId is null");
            }
            return;
        }
        // The product id is turned into cached product details by ProductManager before the
        // billing flow starts.
        BillingClientManager.getInstance().launchBillingFlow(activity, ProductManager.getInstance().getProductDetails(productId));
    }

    /**
     * 初始化BillingClient，表示开始连接google play
     * @param context
     */
    public void init(Context context){
        // Calling init again after a successful setup does nothing.
        if(initialized){
            LogUtils.d(TAG, "sdk has init already");
            return;
        }

        // A null context reports onSetupError, which carries no response code, unlike the
        // onSetupFail path in setupCallback.
        if(context == null){
            LogUtils.e(TAG, "context is null");
            if(setupListener != null)
                setupListener.onSetupError();
            initialized = false;
            return;
        }

        //检查订阅商品类型与后台的计费点是否匹配
        boolean check = ProductManager.getInstance().checkProductIds(subscriptionIds);
        // The connection starts only when the subscription IDs pass the check, and the outcome
        // arrives later through setupCallback.
        if(check){
            BillingClientManager.getInstance().startConnection(context, setupCallback, purchaseCallback);

            //统计初始化信息
            DebugLogManager.getInstance().logSdk(DebugLogManager.LogType.YUNBUSDK,
                    "cytenia_googleiap", true, ZeusGoogleBilling.getInstance().getSdkVersionName(), "");
        } else {
            // On a failed check no connection starts and no setup listener is called; only the
            // debug log records it, with a hint about the product configuration.
            initialized = false;

            //统计初始化信息
            DebugLogManager.getInstance().logSdk(DebugLogManager.LogType.YUNBUSDK,
                    "cytenia_googleiap", false, ZeusGoogleBilling.getInstance().getSdkVersionName(), "请检查计费点配置");
        }
    }

    /**
     * 商品消耗，见{@link BillingClientManager}
     * @param purchaseInfo
     */
    public void consumeAsync(PurchaseInfo purchaseInfo){
        // A null purchase is reported with code 20001, and the listener receives that same null.
        if(purchaseInfo == null){
            LogUtils.e(TAG, "[consumeAsync] purchaseInfo is null ");
            if(consumeListener != null)
                consumeListener.onConsumeFail(20001, purchaseInfo);
            return;
        }

        // Products marked non-consumable are skipped without any listener call; other products are
        // consumed and the result goes to consumeListener.
        if(!ProductManager.getInstance().isNonConsumable(purchaseInfo.getGameProductId()))
            BillingClientManager.getInstance().consumeAsync(purchaseInfo, consumeListener);
    }

    public void setConsumeFinishedListener(OnConsumeFinishedListener listener){
        this.consumeListener = listener;
    }

    public void setPurchaseFinishedListener(OnPurchaseFinishedListener listener){
        this.purchaseListener = listener;
    }

    public void setQueryFinishedListener(OnQueryFinishedListener listener){
        this.queryListener = listener;
    }

    public void setQueryHistoryPurchaseListener(OnQueryHistoryPurchaseListener listener){
        this.queryHistoryListener = listener;
    }

    public void setQueryPurchaseAsyncListener(OnQueryPurchaseAsyncListener listener){
        this.queryPurchaseAsyncListener = listener;
    }

    public void setStartSetupFinishedListener(OnStartSetupFinishedListener listener){
        this.setupListener = listener;
    }

    /**
     * 设置是否自动校验支付数据
     * @param autoVerify
     */
    public void setAutoVerify(boolean autoVerify) {
        this.autoVerify = autoVerify;
    }

    /**
     * 设置订阅商品id
     * @param subscriptionIds
     */
    public void setSubscriptionIds(String[] subscriptionIds) {
        this.subscriptionIds = subscriptionIds;
    }

    /**
     * Follows the same path as purchase: it stores the payload, then calls launchPurchase.
     */
    public void purchaseWithPayload(Activity activity, String productId, String developerPayload){
        this.developerPayload = developerPayload;
        launchPurchase(activity, productId);
    }

    /**
     * 查询已购买的商品
     * @param type
     */
    public void queryPurchases(final String type){
        BillingClientManager.getInstance().queryPurchasesAsync(type, new PurchaseQueryListener() {
            @Override
            public void onQueryPurchaseFinish(String productType, int responseCode, List<Purchase> purchases) {
                // Starts empty, so the listener always gets a list, even when Play returns no
                // purchases.
                List<PurchaseInfo> purchaseInfos = new ArrayList<PurchaseInfo>();
                if ((purchases != null) && (purchases.size() > 0))
                    for (Purchase p : purchases) {
                        LogUtils.d(TAG, "[queryPurchases] " + p.toString());
                        // At the first invalid order id the flag is set and a failure is reported.
                        // The loop then stops, so later purchases are skipped, but those already
                        // collected are still delivered.
                        if (!isValidOrderId(p.getOrderId())) {
                            ZeusOSSDK.getInstance().setCheatFlag(true);
                            PurchaseEventReporter.reportPurchaseFailed(PurchaseUtils.getProductId(p), -100);
                            break;
                        }
                        // toPurchaseInfo returns null for products with no game mapping, so the
                        // list can contain null entries.
                        purchaseInfos.add(toPurchaseInfo(p));
                        // Only in-app purchases go through PurchaseVerifier.checkPurchase;
                        // subscription results are only converted.
                        if (productType.equals("inapp"))
                            PurchaseVerifier.getInstance().checkPurchase(p);
                    }
                if (queryPurchaseAsyncListener != null)
                    queryPurchaseAsyncListener.onQueryPurchaseFinish(productType, responseCode, purchaseInfos);
            }
        });
    }

    /**
     * The history queries skip the initialized check and forward straight to the shared history
     * listener.
     */
    public void queryHistoryInApp(){
        BillingClientManager.getInstance().queryPurchaseHistoryAsync("inapp", queryHistoryListener);
    }

    public void queryHistorySubs(){
        BillingClientManager.getInstance().queryPurchaseHistoryAsync("subs", queryHistoryListener);
    }

    /**
     * 查询物品商品信息
     */
    public void queryInventoryInApp(){
        // Both product queries need a finished setup; otherwise they report onQueryError.
        if(!initialized) {
            LogUtils.e(TAG, "[queryInventoryInApp] sdk not init");
            if(queryListener != null)
                //未完成初始化，订阅商品与非订阅商品查询统一返回query error
                queryListener.onQueryError();
            return;
        }
        ProductManager.getInstance().queryInAppProducts(queryListener);
    }

    /**
     * 查询订阅商品信息
     */
    public void queryInventorySubs(){
        if(!initialized) {
            LogUtils.e(TAG, "[queryInventorySubs] sdk not init success");
            if(queryListener != null)
                queryListener.onQueryError();
            return;
        }
        ProductManager.getInstance().querySubsProducts(queryListener);
    }

    /**
     * Maps the purchase's Play product id to the game's product id through ProductManager. For
     * example, a Play id with no mapping gives an empty game id, and the method returns null
     * instead of a PurchaseInfo.
     */
    private PurchaseInfo toPurchaseInfo(Purchase purchase) {
        String sku = PurchaseUtils.getProductId(purchase);
        String item = ProductManager.getInstance().getGameProductId(sku);
        if(!TextUtils.isEmpty(item)) {
            PurchaseInfo info = new PurchaseInfo();
            info.setGameProductId(item);
            info.setPurchase(purchase);
            return info;
        }

        return null;
    }

    private BillingSetupListener setupCallback = new BillingSetupListener() {

        @Override
        public void onSetupFail(int responseCode) {
            if(setupListener != null)
                setupListener.onSetupFail(responseCode);
            initialized = false;
        }

        @Override
        public void onSetupSuccess() {
            // The flag is set before the listener is notified, so a listener that queries right
            // away passes the initialized check.
            initialized = true;

            if(setupListener != null)
                setupListener.onSetupSuccess();

            // 连接成功后查询内购商品信息，设置了订阅商品时再查询订阅商品信息
            queryInventoryInApp();
            // The subscription query runs only when at least one subscription id is configured.
            if(subscriptionIds != null && subscriptionIds.length > 0)
                queryInventorySubs();
        }
    };

    private BillingPurchaseListener purchaseCallback = new BillingPurchaseListener() {

        @Override
        public void onPurchaseCompleted(int responseCode, Purchase purchase) {
            // The order id is checked before anything else. A failing purchase is neither
            // forwarded as completed, acknowledged, reported as a success nor verified.
            if(!isValidOrderId(purchase.getOrderId())){
                ZeusOSSDK.getInstance().setCheatFlag(true);
                if(purchaseListener != null) {
                    purchaseListener.onPurchaseFailed(-100);
                }
                PurchaseEventReporter.reportPurchaseFailed(PurchaseUtils.getProductId(purchase), -100);
                return;
            }

            if(purchaseListener != null) {
                // toPurchaseInfo may pass null here when the product has no game mapping.
                purchaseListener.onPurchaseCompleted(responseCode, toPurchaseInfo(purchase));
            }

            LogUtils.d(TAG, "product id = " + purchase.getProducts().get(0));
            // Only the first product of the purchase decides the type. Subscriptions are
            // acknowledged here, while in-app products are left for consumeAsync.
            if(ProductManager.getInstance().getProductInfo(purchase.getProducts().get(0)).getProductType().equals("subs")){
                LogUtils.d(TAG, "[purchase success] auto acknowledgePurchase");
                BillingClientManager.getInstance().acknowledgePurchase(purchase);
            }

            // Any valid completed purchase marks the user as a paying user.
            CyteNiaAnalytics.getInstance().setUserProperty("isPayUser", "true");
            PurchaseEventReporter.reportPurchaseSuccess(PurchaseUtils.getProductId(purchase), purchase.getOrderId());

            if(autoVerify) {
                LogUtils.d(TAG, "[purchase success] auto verify");
                PurchaseVerifier.getInstance().verifyPurchase(purchase, developerPayload, false, null);
            }
        }

        @Override
        public void onPurchasePending(int responseCode, Purchase purchase) {
            if(purchaseListener != null)
                purchaseListener.onPurchasePending(responseCode, toPurchaseInfo(purchase));
        }

        @Override
        public void onPurchaseCanceled() {
            if(purchaseListener != null)
                purchaseListener.onPurchaseCanceled();
        }

        @Override
        public void onPurchaseFailed(int responseCode) {
            if(purchaseListener != null)
                purchaseListener.onPurchaseFailed(responseCode);
        }
    };

    /**
     * The order id must be non-empty, start with "GPA." and be shorter than 25 characters. For
     * example, "GPA.12" passes, "ABC.12" fails on its prefix, and any id of 25 or more characters
     * fails.
     */
    private boolean isValidOrderId(String orderId){
        if(TextUtils.isEmpty(orderId)){
            return false;
        }

        if(!orderId.startsWith("GPA.")){
            return false;
        }

        if(orderId.length() >= 25){
            return false;
        }

        return true;
    }
}
