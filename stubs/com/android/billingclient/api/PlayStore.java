// Stand-in for the Play Store's own side: its catalogue file, the purchases it issued as paid, what the user owns.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public final class PlayStore {
    private static final File CATALOGUE = new File(System.getProperty("user.dir"), "stubs/play_store_catalogue.csv");
    private static final SecureRandom random = new SecureRandom();

    /** sku -> {type, price, currency} */
    private static Map<String, String[]> catalogue;
    /** token -> purchase issued as paid */
    private static final Map<String, Purchase> issued = new LinkedHashMap<>();
    /** token -> purchase the user owns (until consumed) */
    private static final Map<String, Purchase> owned = new LinkedHashMap<>();

    private static boolean nextPaid = false;
    private static String nextOrderId;

    private PlayStore() {}

    /** A test's call: the next purchase flow is paid, with this order id (null: the store makes a "GPA." one). */
    public static synchronized void payNextFlow(String orderId) {
        nextPaid = true;
        nextOrderId = orderId;
    }

    /** The purchase the store issued as paid under this token, or null. */
    public static synchronized Purchase issuedPaid(String token) {
        return issued.get(token);
    }

    /** "inapp" or "subs" as the store lists the SKU, or null. */
    public static synchronized String typeOf(String sku) {
        String[] item = catalogue().get(sku);
        return item == null ? null : item[0];
    }

    static synchronized List<SkuDetails> skuDetails(String type, List<String> skus) {
        List<SkuDetails> list = new ArrayList<>();
        try {
            for (String sku : skus) {
                String[] item = catalogue().get(sku);
                if (item == null || !item[0].equals(type)) continue;
                list.add(new SkuDetails(new JSONObject().put("productId", sku).put("type", type)
                        .put("price", Currency.getInstance(item[2]).getSymbol(Locale.US) + item[1])
                        .put("price_currency_code", item[2]).toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return list;
    }

    /** One purchase flow: owned, else cancelled by the user unless set paid, else a new purchase added to out. */
    static synchronized int flow(String sku, List<Purchase> out) {
        boolean paid = nextPaid;
        String orderId = nextOrderId;
        nextPaid = false;
        nextOrderId = null;
        for (Purchase p : owned.values())
            if (p.getSkus().contains(sku)) return BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED;
        // Without payNextFlow, every flow ends as cancelled by the user, and a paid one is
        // PURCHASED at once, never pending.
        if (!paid) return BillingClient.BillingResponseCode.USER_CANCELED;

        if (orderId == null)
            orderId = String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000),
                    random.nextInt(10000), random.nextInt(10000), random.nextInt(100000));
        String token = UUID.randomUUID().toString();
        try {
            // Issued with an empty signature, unlike Play, which signs each purchase's JSON.
            Purchase p = new Purchase(new JSONObject().put("orderId", orderId).put("purchaseToken", token)
                    .put("productIds", new JSONArray().put(sku)).put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED).put("acknowledged", false).toString(), "");
            issued.put(token, p);
            owned.put(token, p);
            out.add(p);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return BillingClient.BillingResponseCode.OK;
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned.values())
            if (type.equals(typeOf(p.getSkus().get(0)))) list.add(p);
        return list;
    }

    static synchronized List<PurchaseHistoryRecord> history(String type) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        // Lists every purchase ever issued, consumed ones too, unlike Play's history, which gives
        // only the latest purchase per SKU.
        for (Purchase p : issued.values())
            if (type.equals(typeOf(p.getSkus().get(0)))) list.add(new PurchaseHistoryRecord(p.getOriginalJson()));
        return list;
    }

    static synchronized int consume(String token) {
        return owned.remove(token) != null ? BillingClient.BillingResponseCode.OK
                : BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }

    static synchronized int acknowledge(String token) {
        Purchase p = owned.get(token);
        if (p == null) return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
        try {
            owned.put(token, new Purchase(new JSONObject(p.getOriginalJson()).put("acknowledged", true).toString(), ""));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return BillingClient.BillingResponseCode.OK;
    }

    private static Map<String, String[]> catalogue() {
        if (catalogue == null) {
            Map<String, String[]> items = new LinkedHashMap<>();
            try (BufferedReader in = new BufferedReader(new FileReader(CATALOGUE))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] f = line.trim().split(",");
                    if (f.length == 4 && !f[0].startsWith("#")) items.put(f[0], new String[]{f[1], f[2], f[3]});
                }
            } catch (IOException e) {
                throw new IllegalStateException("store catalogue unreadable: " + CATALOGUE, e);
            }
            catalogue = items;
        }
        return catalogue;
    }
}
