/*
 * Exercises the Google billing wrapper from start to finish under Robolectric. Each test builds
 * the singleton with this class as its listener and buys through a simulated Play store. It then
 * verifies, consumes or queries the purchase and asserts on the text lines that the callbacks
 * append to events. setUp must run first: it starts the backend, clears the cheat flag, drops the
 * billing singletons and consumes whatever the store still holds, so each test begins with a new
 * connection and nothing owned. Store callbacks run only when the main looper is idled, while
 * backend answers arrive on another thread, which await polls for.
 */
package com.cytenia.googleiap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.cytenia.base.ZeusOSSDK;
import com.cytenia.googleiap.api.GooglePurchase;
import com.cytenia.googleiap.api.ProductDetails;
import com.cytenia.googleiap.api.PurchaseInfo;
import com.cytenia.googleiap.api.ZeusGoogleBilling;
import com.cytenia.googleiap.api.listener.*;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import backend.SdkBackendServer;
import host.TestHost;

/** Drives ZeusGoogleBilling as pay/YunbuPay does; every callback is recorded as a line in events. */
@RunWith(RobolectricTestRunner.class)
public class GoogleBillingTest implements OnStartSetupFinishedListener, OnQueryFinishedListener,
        OnPurchaseFinishedListener, OnVerifyPurchaseListener, OnConsumeFinishedListener,
        OnQueryPurchaseAsyncListener, OnQuerySubValidListener {
    /**
     * Synchronized because backend answers add lines from another thread while the test thread
     * reads; iterating still needs the explicit lock that await takes.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * The same singleton serves every test; build sets all its listeners again, so the listeners
     * set in one test do not carry over to the next.
     */
    private final ZeusGoogleBilling billing = ZeusGoogleBilling.getInstance();
    private Activity activity;
    /**
     * Last purchase reported by onPurchaseCompleted, reused later for verifyPurchase and
     * consumeAsync.
     */
    private PurchaseInfo bought;
    /**
     * List from the latest purchase query, read to check that a subscription was acknowledged.
     */
    private List<PurchaseInfo> owned;
    private GooglePurchase verified;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ZeusOSSDK.getInstance().init(app, null);
        SdkBackendServer.start(app);
        // Cleared because bad order ids in earlier tests set this flag and later tests assert on
        // it.
        ZeusOSSDK.getInstance().setCheatFlag(false);
        // Drops the billing singletons so build connects afresh instead of reusing the previous
        // test's connection.
        TestHost.resetBilling();
        // the store starts each test with nothing owned
        BillingClient store = BillingClient.newBuilder(app).setListener((r, p) -> {}).build();
        // Both product types are drained: consuming each purchase token frees it, so an item an
        // earlier test bought cannot make a new buy fail as already owned.
        for (String type : new String[]{"inapp", "subs"})
            store.queryPurchasesAsync(type, (r, list) -> {
                for (Purchase p : list)
                    store.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(p.getPurchaseToken()).build(), (r2, t) -> {});
            });
        // Runs the query and consume callbacks now, before any test buys.
        ShadowLooper.idleMainLooper();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Registers this test as every listener except verify and sub-valid, which are passed per
     * call, and turns off automatic verification so tests call verifyPurchase themselves. The
     * given ids become the subscription products. The idle lets setup and the product-detail
     * queries report before build returns.
     */
    private void build(String... subIds) {
        billing.setSubProductIds(subIds).setAutoVerify(false).setOnPurchaseFinishedListener(this)
                .setOnQueryFinishedListener(this).setOnConsumeFinishedListener(this)
                .setOnStartSetupFinishedListener(this).setOnQueryPurchaseAsyncListener(this).build(activity);
        ShadowLooper.idleMainLooper();
    }

    private static final String[] SUBS = {"subscribe1", "subscribe2", "subscribe3"};

    /** Runs main-looper work until an event starting with prefix arrives (backend answers come from another thread). */
    private String await(String prefix) throws InterruptedException {
        // Up to 1000 rounds of 10 ms, about ten seconds plus looper time, before failing with the
        // events seen so far.
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            synchronized (events) {
                // The first matching event wins, so "verif" matches either verified or
                // verifyError, whichever came first.
                for (String e : events) if (e.startsWith(prefix)) return e;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    /**
     * orderId decides what the store does with the next flow. With null nothing is armed, so the
     * flow is cancelled. With an empty string the store pays and makes up an order id starting
     * with GPA. With any other string the store pays with exactly that id.
     */
    private void buy(boolean subs, String id, String orderId) {
        if (orderId != null) PlayStore.payNextFlow(orderId.isEmpty() ? null : orderId);
        if (subs) billing.purchaseSubs(activity, id, "");
        else billing.purchaseInApp(activity, id, "");
        // Store callbacks for the purchase run here, so events already holds the outcome on
        // return.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void setupQueriesProductDetails() {
        build(SUBS);
        // Setup is reported before either product query.
        assertEquals("setup", events.get(0));
        // Each line lists sku=price currency in catalogue order with a trailing comma, as
        // onQuerySuccess builds it.
        assertTrue(events.contains("query inapp gem1=$0.99 USD,gem2=$4.99 USD,gem3=$19.99 USD,noads=$2.99 USD,"));
        assertTrue(events.contains("query subs subscribe1=$1.99 USD,subscribe2=$4.99 USD,subscribe3=$9.99 USD,"));
    }

    @Test
    public void inAppPurchaseCancelledThenPaidVerifiedConsumed() throws Exception {
        build(SUBS);
        // No payment is armed, so the flow is cancelled rather than failed.
        buy(false, "gem1", null);
        assertTrue(events.contains("canceled"));
        buy(false, "gem1", "");
        assertTrue(events.contains("completed 0 gem1"));
        assertTrue(bought.getPurchase().getOrderId().startsWith("GPA."));
        // An empty sub id marks an in-app purchase, so onVerifyFinish writes 0 where a
        // subscription's validity would go.
        billing.verifyPurchase(bought.getPurchase(), "", this);
        assertEquals("verified gem1 0", await("verif"));
        billing.consumeAsync(bought);
        assertEquals("consumed gem1", await("consume"));
    }

    @Test
    public void badOrderIdIsCheatAndFails() {
        build(SUBS);
        // The store pays with an order id the SDK rejects, so the purchase is reported as failed
        // with -100 and the SDK sets the cheat flag.
        buy(false, "gem3", "1234.5678");
        // Once the query lines are filtered out, only setup and the failure remain; no completed
        // event is sent for the rejected order.
        assertEquals("[setup, failed -100]", events.stream().filter(e -> !e.startsWith("query")).toList().toString());
        assertTrue(ZeusOSSDK.getInstance().getCheatFlag());
    }

    @Test
    public void subscriptionAcknowledgedVerifiedValid() throws Exception {
        build(SUBS);
        buy(true, "subscribe1", "");
        assertTrue(events.contains("completed 0 subscribe1"));
        billing.queryPurchasesSubsAsync();
        ShadowLooper.idleMainLooper();
        // The subscription was acknowledged during the purchase flow, without any call from the
        // test.
        assertTrue(owned.get(0).getPurchase().isAcknowledged());
        billing.verifyPurchase(bought.getPurchase(), "subscribe1", this);
        assertEquals("verified subscribe1 true", await("verif"));
        // Expiry must be at least 29 days ahead: 29 × 86,400,000 ms is 29 days.
        assertTrue(verified.getSubscribeExpireTime() > System.currentTimeMillis() + 29L * 86400000);
        // Validity is checked by the backend and answered on another thread, hence await rather
        // than a looper idle.
        billing.isValidSubscription("subscribe1", "subscribe1", this);
        assertEquals("subValid subscribe1 true", await("subValid"));
    }

    @Test
    public void ownedPurchasesQueriedAndAlreadyOwnedFails() {
        build(SUBS);
        buy(false, "gem2", "");
        // gem2 is still owned, so buying it again fails with the store's item-already-owned code
        // 7.
        buy(false, "gem2", null);
        assertTrue(events.contains("failed 7"));
        billing.queryPurchasesInAppAsync();
        ShadowLooper.idleMainLooper();
        // The inventory query lists the owned gem2 with code 0.
        assertTrue(events.contains("purchases inapp 0 [gem2]"));
        buy(true, "subscribe2", "");
        billing.queryPurchasesSubsAsync();
        ShadowLooper.idleMainLooper();
        assertTrue(events.contains("purchases subs 0 [subscribe2]"));
    }

    @Test
    public void errorPaths() throws Exception {
        // The shipped settings mark no product non-consumable: mark noads so (until the next init).
        JSONArray products = TestHost.settings().getJSONObject("iap").getJSONArray("products");
        for (int i = 0; i < products.length(); i++)
            if (products.getJSONObject(i).getString("sku").equals("noads"))
                products.getJSONObject(i).put("nonConsumable", true);
        // No build has run yet, so there is no connection and the inventory query reports an error
        // instead of details; only the query listener is set at this point.
        billing.setOnQueryFinishedListener(this);
        IapManager.getInstance().queryInventoryInApp();
        assertEquals("[queryError]", events.toString());
        build(SUBS);
        buy(false, "noads", "");
        // noads is now non-consumable, so consumeAsync reports nothing and the second buy fails
        // with 7 because the item is still owned.
        billing.consumeAsync(bought);
        ShadowLooper.idleMainLooper();
        buy(false, "noads", null);
        assertTrue(events.contains("failed 7"));
        // Checks that neither a consumed nor a consumeFail line appeared; the match is
        // case-sensitive, so repeatConsume would not count.
        assertFalse(String.join(";", events).contains("consume"));
        // A null purchase fails at once with 20001, without any looper idle.
        billing.consumeAsync(null);
        assertTrue(events.contains("consumeFail 20001"));
        // A purchase carrying a token the store never issued fails verification.
        billing.verifyPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"forged\",\"productIds\":[\"gem1\"],\"purchaseState\":1}", ""), "", this);
        assertEquals("verifyError " + PurchaseVerifier.ERROR_INVALID_PURCHASE, await("verif"));
    }

    @Test
    public void orderIdRules() {
        build(SUBS);
        buy(false, "gem1", "");
        // This id is refused as a cheat and reported as failed -100.
        buy(false, "gem2", "GPA.1234-5678-9012-345678");
        assertTrue(events.contains("failed -100"));
        // The flag is cleared so the assertion below proves that the query sets it again.
        ZeusOSSDK.getInstance().setCheatFlag(false);
        billing.queryPurchasesInAppAsync();
        ShadowLooper.idleMainLooper();
        // the query stops at the bad order id: gem2 is not listed, the cheat flag is set again
        assertTrue(events.contains("purchases inapp 0 [gem1]"));
        assertTrue(ZeusOSSDK.getInstance().getCheatFlag());
    }

    @Test
    public void verifyRules() throws Exception {
        build(SUBS);
        buy(false, "gem1", "");
        // The genuine token of the paid gem1, reused below under another product.
        String token = bought.getPurchase().getPurchaseToken();
        // a paid token claimed for a dearer product
        billing.verifyPurchase(new Purchase("{\"orderId\":\"GPA.1\",\"purchaseToken\":\"" + token + "\",\"productIds\":[\"gem3\"],\"purchaseState\":1}", ""), "", this);
        assertEquals("verifyError " + PurchaseVerifier.ERROR_INVALID_PURCHASE, await("verif"));
        // subscribe3 was never bought, so the backend answers "not valid" rather than failing.
        billing.isValidSubscription("subscribe3", "subscribe3", this);
        assertEquals("subValid subscribe3 false", await("subValid"));
    }

    @Test
    public void setupPurchaseConsumeRules() {
        // With gem1 among the subscription ids, build reports no setup and no queries, and the
        // later subs inventory query reports an error.
        build("subscribe1", "gem1");
        assertTrue(events.isEmpty());
        IapManager.getInstance().queryInventorySubs();
        assertEquals("[queryError]", events.toString());
        build(SUBS);
        // An id missing from the catalogue fails with the store's item-unavailable code 4.
        buy(false, "unknown", "");
        // A null activity is reported through onPurchaseError without reaching the store.
        billing.purchaseInApp(null, "gem1", "");
        buy(false, "gem1", "");
        // Both consumes are issued before the looper runs: the second reports repeatConsume at
        // once, while the first one's consumed arrives only with the idle, so repeatConsume is
        // listed first.
        billing.consumeAsync(bought);
        billing.consumeAsync(bought);
        ShadowLooper.idleMainLooper();
        assertEquals("[failed 4, error activity or productId is null, completed 0 gem1, repeatConsume, consumed gem1]",
                events.stream().filter(e -> !e.startsWith("query") && !e.equals("setup")).toList().toString());
    }

    @Override public void onSetupSuccess() { events.add("setup"); }
    @Override public void onSetupFail(int code) { events.add("setupFail " + code); }
    @Override public void onSetupError() { events.add("setupError"); }

    @Override
    public void onQuerySuccess(String type, List<ProductDetails> list) {
        StringBuilder sb = new StringBuilder("query " + type + " ");
        // Builds for example "query inapp gem1=$0.99 USD,"; the price string already carries its
        // symbol.
        for (ProductDetails d : list) sb.append(d.getPlatformSku()).append('=').append(d.getPrice()).append(' ').append(d.getCurrencyCode()).append(',');
        events.add(sb.toString());
    }
    @Override public void onQueryFail(int code, String s) { events.add("queryFail " + code); }
    @Override public void onQueryError() { events.add("queryError"); }

    @Override public void onPurchaseCompleted(int code, PurchaseInfo info) { bought = info; events.add("completed " + code + " " + info.getGameProductId()); }
    @Override public void onPurchasePending(int code, PurchaseInfo info) { events.add("pending"); }
    @Override public void onPurchaseCanceled() { events.add("canceled"); }
    @Override public void onPurchaseFailed(int code) { events.add("failed " + code); }
    @Override public void onPurchaseError(String s) { events.add("error " + s); }

    /**
     * In-app purchases have no expiry (0), so 0 is written in place of validity; subscriptions
     * write isValidSubscription.
     */
    @Override public void onVerifyFinish(GooglePurchase p) { verified = p; events.add("verified " + p.getProductId() + " " + (p.getSubscribeExpireTime() > 0 ? p.isValidSubscription() : "0")); }
    @Override public void onVerifyError(int code, String s) { events.add("verifyError " + code); }

    @Override public void onConsumeSuccess(PurchaseInfo info) { events.add("consumed " + info.getGameProductId()); }
    @Override public void onConsumeFail(int code, PurchaseInfo info) { events.add("consumeFail " + code); }
    @Override public void onRepeatConsume(PurchaseInfo info) { events.add("repeatConsume"); }

    @Override
    public void onQueryPurchaseFinish(String type, int code, List<PurchaseInfo> list) {
        // Kept so a test can inspect the returned purchases after the event.
        owned = list;
        List<String> ids = new ArrayList<>();
        for (PurchaseInfo i : list) ids.add(i.getGameProductId());
        events.add("purchases " + type + " " + code + " " + ids);
    }

    @Override public void onQuerySubValidFinish(GooglePurchase p) { events.add("subValid " + p.getProductId() + " " + p.isValidSubscription()); }
    @Override public void onQuerySubValidFail(int code, String s) { events.add("subValidFail " + code); }
}
