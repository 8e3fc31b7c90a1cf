// Stand-in for the SDK backend's purchase check: a purchase is valid only when the Play Store stand-in issued its token as paid.
package backend;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

class PurchaseVerifyRoute {
    /** A subscription runs for 30 days from its purchase. */
    static final long SUBSCRIPTION_PERIOD_MS = 30L * 24 * 60 * 60 * 1000;

    // {"sku", "purchaseToken"} -> {"valid", "productId", "expireTime" (subscriptions)} or {"valid": false, "message"}
    static JSONObject verify(JSONObject request) throws JSONException {
        String sku = SdkBackendServer.required(request, "sku");
        Purchase purchase = PlayStore.issuedPaid(SdkBackendServer.required(request, "purchaseToken"));
        if (purchase == null || !purchase.getProducts().contains(sku)) {
            return new JSONObject().put("valid", false).put("message", "not a paid purchase of " + sku);
        }
        JSONObject reply = new JSONObject().put("valid", true).put("productId", sku);
        if ("subs".equals(PlayStore.typeOf(sku))) {
            reply.put("expireTime", purchase.getPurchaseTime() + SUBSCRIPTION_PERIOD_MS);
        }
        return reply;
    }
}
