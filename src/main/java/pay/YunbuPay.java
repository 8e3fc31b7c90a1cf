/*
 * Bridges the game's script layer and the ZeusGoogleBilling library for one-time products and
 * subscriptions, reporting every outcome to script through SDKWrapper.n7calltojs as
 * comma-separated text that starts with a status code: "0," for success, "1," for nothing found or
 * a failed repair, and -1, -2 or -100 for errors. pay and subs go through pullUpPay, which stores
 * the product id and a flow tag in _fname and launches the purchase. The purchase callbacks read
 * _fname to choose the reply. A completed one-time purchase is verified, then consumed through
 * consumePurchase, and the consume callbacks find its flow again by purchase token in
 * consumeObjHashMap. stuckOrder refreshes owned purchases, which fills purchasedSkus,
 * repairOrderList and subsTime for later repairOrder and querySubs calls. onCreate (via vinit)
 * must run first, because it stores the context and registers the listeners.
 */
package pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.cytenia.googleiap.api.GooglePurchase;
import com.cytenia.googleiap.api.ProductDetails;
import com.cytenia.googleiap.api.PurchaseInfo;
import com.cytenia.googleiap.api.ZeusGoogleBilling;
import com.cytenia.googleiap.api.listener.OnConsumeFinishedListener;
import com.cytenia.googleiap.api.listener.OnPurchaseFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryFinishedListener;
import com.cytenia.googleiap.api.listener.OnQueryPurchaseAsyncListener;
import com.cytenia.googleiap.api.listener.OnQuerySubValidListener;
import com.cytenia.googleiap.api.listener.OnStartSetupFinishedListener;
import com.cytenia.googleiap.api.listener.OnVerifyPurchaseListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import org.cocos2dx.javascript.SDKWrapper;
import org.cocos2dx.javascript.pf_interface;
import org.json.JSONObject;

/**
 * The platform lifecycle hooks are empty here. onCreate never registers this object as a verify
 * listener, so purchase verification reports to the anonymous listeners passed to verifyPurchase,
 * and the class-level verify callbacks only log.
 */
public class YunbuPay implements pf_interface, OnStartSetupFinishedListener, OnQueryFinishedListener, OnPurchaseFinishedListener, OnVerifyPurchaseListener, OnConsumeFinishedListener, OnQueryPurchaseAsyncListener {
  //region 字段
  private Context context = null;
  /**
   * Methods read their state through mInstance rather than this, so the object in use must be the
   * one getInstance returned.
   */
  public static YunbuPay mInstance = null;
  public boolean test_subs = false;
  /**
   * Holds "productId=expireTime" entries. Subscription validity checks add them asynchronously,
   * refreshPurchasesAsync clears them, and querySubs reads them.
   */
  public List<String> subsTime = new ArrayList<>();
  /**
   * Holds one entry per SKU of each purchased in-app purchase from the latest query, growing one
   * slot at a time through Arrays.copyOf.
   */
  public String[] purchasedSkus = new String[0];
  public PurchaseInfo[] repairOrderList = new PurchaseInfo[0];
  /**
   * Counts successful consumes in the current repairOrder run; repairOrder resets it to 0 before
   * consuming.
   */
  public int repairLen = 0;

  /**
   * These ids are passed to the billing library as subscription products in onCreate.
   */
  private static final String[] SUBS_IDS = {"subscribe1", "subscribe2", "subscribe3"};
  /**
   * Has the form "CUR|sku=price;sku=price;". The currency prefix is written only while the string
   * is shorter than 2 characters, so later queries append products without a new prefix. Example:
   * an empty string plus a query returning a and b in USD gives "USD|a=1;b=2;" (prices as the
   * library formats them).
   */
  public static String query_skus_info = "";

  private String _productId = "";
  /**
   * Holds the flow tag of the latest pullUpPay call; every purchase callback compares it to the
   * tags below to choose the reply event.
   */
  private String _fname = "";
  private final String _subsed = "subsed";
  private final String _payed = "payed";
  private final String _repairOrder = "repairOrder";
  private final String _stuckOrder = "stuckOrder";

  /**
   * Copied from the "isf" field of the pay request JSON.
   */
  private String isfValue;

  /**
   * Maps a purchase token to the purchase and the flow that asked for the consume, because consume
   * callbacks only carry PurchaseInfo. A second consume with the same token overwrites the entry,
   * so the later flow receives the result.
   */
  private final HashMap<String, ConsumeObj> consumeObjHashMap = new HashMap<>();

  /**
   * Stores the tag of the latest refresh, read when the in-app query result arrives.
   */
  private String queryPurchasesFname = "";
  //endregion

  //region 生命周期函数
  public static YunbuPay getInstance() {
    // Creates the shared instance on the first call; later calls return that same object.
    if (mInstance == null) {
      mInstance = new YunbuPay();
    }
    return mInstance;
  }

  private void msgbox(String s) {
    // Only writes a log line with a prefix; no dialog is shown.
    SDKWrapper.n7jlog("YunbuPay:" + s);
  }

  @Override
  public void onActivityResult(Context context, int i, int i1, Intent intent) {
  }

  @Override
  public void onBackPressed() {
  }

  @Override
  public void onConfigurationChanged(Configuration configuration) {
  }

  @Override
  public void onDestroy() {
  }

  @Override
  public void onNewIntent(Intent intent) {
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onRequestPermissionsResult(int i, String[] strings, int[] ints) {
  }

  @Override
  public void onRestart() {
  }

  @Override
  public void onResume() {
  }

  @Override
  public void onStart() {
  }

  @Override
  public void onStop() {
  }

  @Override
  public void vinit(Context context) {
    // Serves as the platform interface's entry point and simply runs onCreate.
    onCreate(context);
  }

  public void onCreate(Context ctx) {
    // The context is later cast to Activity in pullUpPay, so it must be an Activity.
    context = ctx;

    // With auto verify off, onPurchaseCompleted verifies each purchase itself before consuming.
    // The listener setters are chained before build(context).
    ZeusGoogleBilling.getInstance()
      .setSubProductIds(SUBS_IDS)
      .setAutoVerify(false)
      .setOnPurchaseFinishedListener(this)
      .setOnQueryFinishedListener(this)
      .setOnConsumeFinishedListener(this)
      .setOnStartSetupFinishedListener(this)
      .setOnQueryPurchaseAsyncListener(this)
      .build(context);
  }

  //endregion

  //region Billing回调
  @Override
  public void onConsumeSuccess(PurchaseInfo pi) {
    // Returns without a reply when the callback has no purchase. Otherwise the token finds the
    // ConsumeObj that consumePurchase stored.
    if (pi.getPurchase() == null) return;
    final String token = pi.getPurchase().getPurchaseToken();
    final ConsumeObj consumeObj = consumeObjHashMap.get(token);
    if (consumeObj != null) {
      final Purchase purchase = consumeObj.purchase;
      final String fname = consumeObj.fname;
      msgbox("onConsumeSuccess.purchase: " + purchase.toString());
      if (fname.equals(mInstance._payed)) {
        int isf = isfValue == null || (Float.parseFloat(isfValue) > 0) ? 0 : 1;
        // Builds the pay success reply "0,<orderId>,<token>,<sku>"; only the first SKU of the
        // purchase is reported.
        String s = "0," + purchase.getOrderId() + "," + purchase.getPurchaseToken() + "," + purchase.getSkus().get(0);
        msgbox("PayMethodActivity:Problem setting up In-app Billing:" + s);
        SDKWrapper.n7calltojs("sdk_gp.payed", s);
      } else if (fname.equals(mInstance._repairOrder)) {
        // repairOrdered "0," is sent only once the number of successful consumes equals the size
        // of repairOrderList.
        repairLen++;
        msgbox("repairOrder:" + repairLen + " repairOrderList.len:" + repairOrderList.length);
        if (repairLen == repairOrderList.length) {
          SDKWrapper.n7calltojs("sdk_gp.repairOrdered", "0,");
        }
      }
      // Removes the entry, so a repeated callback for the same token takes the else branch and
      // only logs.
      consumeObjHashMap.remove(token);
    } else {
      msgbox("onConsumeSuccess.get Failed: " + token);
    }
  }

  @Override
  public void onConsumeFail(int i, PurchaseInfo pi) {
    if (pi.getPurchase() == null) return;
    final String token = pi.getPurchase().getPurchaseToken();
    final ConsumeObj consumeObj = consumeObjHashMap.get(token);
    if (consumeObj != null) {
      final Purchase purchase = consumeObj.purchase;
      final String fname = consumeObj.fname;
      msgbox("onConsumeFail.i: " + i + "purchase: " + purchase.toString());
      if (fname.equals(mInstance._payed)) {
        SDKWrapper.n7calltojs("sdk_gp.payed", "-2,payed onConsumeFail " + i);
      } else if (fname.equals(mInstance._repairOrder)) {
        // A repair consume that fails sends "1," right away and never increments repairLen.
        // repairLen can then reach at most length minus 1, so that run never sends "0,".
        SDKWrapper.n7calltojs("sdk_gp.repairOrdered", "1," + _repairOrder + " onConsumeFail " + i);
      }
      consumeObjHashMap.remove(token);
    } else {
      msgbox("onConsumeFail.get Failed: " + i + ",s: " + token);
    }
  }

  @Override
  public void onRepeatConsume(PurchaseInfo purchaseInfo) {
    msgbox("onRepeatConsume: " + purchaseInfo.getGameProductId());
  }

  /**
   * Ignores the result code. In the pay flow the purchase is verified with an empty product id and
   * then consumed, so script gets sdk_gp.payed from onConsumeSuccess or onConsumeFail. Every other
   * flow verifies with the game product id and replies at once, without consuming.
   */
  @Override
  public void onPurchaseCompleted(int i, PurchaseInfo pi) {
    msgbox("onPurchaseCompleted: " + i + ",purchaseInfo: " + pi.getGameProductId());
    final Purchase purchase = pi.getPurchase();
    if (_fname.equals(mInstance._payed)) {
      // Captures the tag now, so the consume uses the flow that was current at completion even if
      // _fname changes before verification returns.
      final String fname = _fname;
      ZeusGoogleBilling.getInstance().verifyPurchase(purchase, "",
          new OnVerifyPurchaseListener() {

            @Override
            public void onVerifyFinish(GooglePurchase googlePurchase) {
              msgbox("sdk_gp.verifyPurchase:ok");
              consumePurchase(pi, fname);
            }

            @Override
            public void onVerifyError(int i, String s) {
              msgbox("sdk_gp.verifyPurchase:error:" + i + "," + s);
              SDKWrapper.n7calltojs("sdk_gp.payed", "-100," + i + "_" + s);
            }
          });
    } else {
      final String product_id = pi.getGameProductId();
      ZeusGoogleBilling.getInstance().verifyPurchase(purchase, product_id, new OnVerifyPurchaseListener() {
        @Override
        public void onVerifyFinish(GooglePurchase googlePurchase) {
          // Sends the subscription success reply "0,<productId>,<expireTime>,<token>".
          SDKWrapper.n7calltojs("sdk_gp.subsed", "0," + googlePurchase.getProductId() + "," + googlePurchase.getSubscribeExpireTime() + "," + googlePurchase.getPurchaseToken());
        }

        @Override
        public void onVerifyError(int i, String s) {
          SDKWrapper.n7calltojs("sdk_gp.subsed", "-100," + i + "_" + s);
        }
      });
    }
  }

  @Override
  public void onPurchasePending(int i, PurchaseInfo purchaseInfo) {
    msgbox("onPurchasePending: " + i + ",purchaseInfo: " + purchaseInfo.getGameProductId());
  }

  @Override
  public void onPurchaseCanceled() {
    msgbox("onPurchaseCanceled");
    // Sends the cancel to the flow named by _fname; any other tag gets no reply.
    if (_fname.equals(mInstance._payed)) SDKWrapper.n7calltojs("sdk_gp.payed", "-2,cancel");
    else if (_fname.equals(mInstance._subsed)) SDKWrapper.n7calltojs("sdk_gp.subsed", "-2,cancel");
  }

  @Override
  public void onPurchaseFailed(int i) {
    msgbox("onPurchaseFailed: " + i);
    // 7: 已拥有该商品，重新查询购买记录
    if (i == 7) {
      // In the pay flow, code 7 re-queries purchases with the payed tag.
      // onQueryPurchaseFinishInApp then consumes the owned purchase that matches _productId, so
      // script still gets sdk_gp.payed from the consume callbacks instead of an error here.
      if (!_fname.equals(mInstance._subsed)) refreshPurchasesAsync(mInstance._fname);
    } else if (_fname.equals(mInstance._payed)) {
      SDKWrapper.n7calltojs("sdk_gp.payed", "-2,payed onPurchaseFailed " + i);
    }
    // Runs after the branch above, so the subscription flow gets a -2 reply for every code, 7
    // included.
    if (_fname.equals(mInstance._subsed)) {
      SDKWrapper.n7calltojs("sdk_gp.subsed", "-2,subsed onPurchaseFailed " + i);
    }
  }

  @Override
  public void onPurchaseError(String s) {
    msgbox("onPurchaseError: " + s);
    // Sends the library's error text after "-2,", to whichever of the two flows _fname names.
    if (_fname.equals(mInstance._subsed)) {
      SDKWrapper.n7calltojs("sdk_gp.subsed", "-2," + s);
    } else if (_fname.equals(mInstance._payed)) {
      SDKWrapper.n7calltojs("sdk_gp.payed", "-2," + s);
    }
  }

  @Override
  public void onQuerySuccess(String s, List<ProductDetails> list) {
    msgbox("onQuerySuccess: " + s + ",list: " + list.size());
    if (list == null || list.size() < 1) return;
    StringBuilder sb = new StringBuilder();
    String cc = "";
    for (int i = 0; i < list.size(); i++) {
      ProductDetails pd = list.get(i);
      sb.append(pd.getPlatformSku()).append("=").append(pd.getPrice()).append(";");
      // Keeps the currency of the last product in the list; that value becomes the prefix only
      // when query_skus_info is still nearly empty.
      cc = pd.getCurrencyCode();
    }
    if (query_skus_info.length() < 2) query_skus_info = cc + "|";
    query_skus_info += sb.toString();
    msgbox("onQuerySuccess:all_skus_info:" + query_skus_info);
  }

  @Override
  public void onQueryFail(int i, String s) {
    msgbox("onQueryFail: " + i + ",s: " + s);
  }

  @Override
  public void onQueryError() {
    msgbox("onQueryError");
  }

  @Override
  public void onSetupSuccess() {
    msgbox("onSetupSuccess");
  }

  @Override
  public void onSetupFail(int i) {
    msgbox("onSetupFail: " + i);
  }

  @Override
  public void onSetupError() {
    msgbox("onSetupError");
  }

  @Override
  public void onVerifyFinish(GooglePurchase googlePurchase) {
    msgbox("onVerifyFinish: " + googlePurchase.getProductId());
  }

  @Override
  public void onVerifyError(int i, String s) {
    msgbox("onVerifyError: " + i + s);
  }

  @Override
  public void onQueryPurchaseFinish(String product, int codeResult, List<PurchaseInfo> list) {
    msgbox("onQueryPurchaseFinish: " + product + ",code: " + codeResult + ",list: " + list.size());
    // refreshPurchasesAsync starts both queries, so each refresh leads to one call per type, in
    // whatever order the library delivers them; other type strings are ignored.
    switch (product) {
      case BillingClient.SkuType.SUBS:
        onQueryPurchaseFinishSubs(codeResult, list);
        break;
      case BillingClient.SkuType.INAPP:
        onQueryPurchaseFinishInApp(codeResult, list);
        break;
    }
  }

  private void onQueryPurchaseFinishInApp(int codeResult, List<PurchaseInfo> list) {
    // A failed query returns without a reply, so a stuckOrder whose in-app query fails sends no
    // stuckOrdered message.
    if (codeResult != BillingClient.BillingResponseCode.OK) {
      msgbox("onQueryPurchaseFinishInApp.Problem.purchases: " + codeResult);
      return;
    }
    final String fname = this.queryPurchasesFname;
    for (final PurchaseInfo item : list) {
      final Purchase purchase = item.getPurchase();
      for (final String sk : purchase.getSkus()) {
        // Skips any purchase whose state is not PURCHASED (1), such as a pending one.
        if (purchase.getPurchaseState() != 1) continue;
        // Each SKU adds one entry, so a purchase with several SKUs appears several times in
        // repairOrderList.
        this.purchasedSkus = Arrays.copyOf(this.purchasedSkus, this.purchasedSkus.length + 1);
        this.purchasedSkus[this.purchasedSkus.length - 1] = sk;
        msgbox("onQueryPurchaseFinishInApp.productId: " + _productId + " purchaseSku: " + sk);
        this.repairOrderList = Arrays.copyOf(this.repairOrderList, this.repairOrderList.length + 1);
        this.repairOrderList[this.repairOrderList.length - 1] = item;
        // In the pay flow, only the purchase matching the pending product is consumed now.
        // Everything else stays in repairOrderList for repairOrder.
        if (fname.equals(mInstance._payed) && _productId.equals(sk)) {
          consumePurchase(item, fname);
        }
      }
    }
    // Replies with each SKU followed by a comma. Example: owned gem1 and gem2 give "0,gem1,gem2,";
    // no owned purchases give "1,".
    if (fname.equals(mInstance._stuckOrder)) {
      if (mInstance.purchasedSkus.length > 0) {
        String ss = "0,";
        for (final String sk : mInstance.purchasedSkus) {
          ss += sk + ",";
        }
        SDKWrapper.n7calltojs("sdk_gp.stuckOrdered", ss);
      } else {
        SDKWrapper.n7calltojs("sdk_gp.stuckOrdered", "1,");
      }
    }
  }

  private void onQueryPurchaseFinishSubs(int codeResult, List<PurchaseInfo> list) {
    if (codeResult != BillingClient.BillingResponseCode.OK) {
      msgbox("refreshPurchases.Problem.subscriptions: " + codeResult);
      return;
    }
    for (final PurchaseInfo item : list) {
      final Purchase purchase = item.getPurchase();
      for (final String sk : purchase.getSkus()) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
          // Passes the SKU as both arguments. Only subscriptions reported as valid add an entry,
          // and they do so after the check returns, so querySubs sees them only later.
          ZeusGoogleBilling.getInstance().isValidSubscription(sk, sk, new OnQuerySubValidListener() {
            @Override
            public void onQuerySubValidFinish(GooglePurchase googlePurchase) {
              if (!googlePurchase.isValidSubscription()) return;
              String productExpiry = googlePurchase.getProductId() + "=" + googlePurchase.getSubscribeExpireTime();
              msgbox("onQuerySubValidFinish.productId: " + productExpiry);
              mInstance.subsTime.add(productExpiry);
            }
            @Override
            public void onQuerySubValidFail(int errorCode, String msg) {
              msgbox("onQuerySubValidFail code:"+errorCode+",msg:"+msg);
            }
          });
        }
      }
    }
  }

  //endregion

  //region 功能函数

  /**
   * 刷新内购和订阅的购买记录
   */
  private void refreshPurchasesAsync(String fname) {
    // Resets the results before querying, so entries from an earlier refresh do not mix with the
    // new ones.
    this.purchasedSkus = new String[0];
    this.repairOrderList = new PurchaseInfo[0];
    this.subsTime.clear();
    this.queryPurchasesFname = fname;
    msgbox("refreshPurchasesAsync: " + fname);
    ZeusGoogleBilling.getInstance().queryPurchasesInAppAsync();
    ZeusGoogleBilling.getInstance().queryPurchasesSubsAsync();
  }

  private void consumePurchase(PurchaseInfo purchaseInfo, String fname) {
    final Purchase purchase = purchaseInfo.getPurchase();
    String pt = purchase.getPurchaseToken();
    msgbox("consumePurchase.fname: " + fname + ",purchaseToken: " + pt);
    // Registers the token before consumeAsync, so the consume callback can find its flow.
    consumeObjHashMap.put(pt, new ConsumeObj(purchase, fname));
    ZeusGoogleBilling.getInstance().consumeAsync(purchaseInfo);
  }

  public void pullUpPay(String fname, String s) {
    // Any exception, such as a missing "sku" or "isf" key or a context that is not an Activity,
    // becomes a "-1," reply for the payed or subsed flow. Product id and tag are stored before the
    // purchase starts. A tag other than payed or subsed only stores state and launches nothing.
    try {
      JSONObject obj = new JSONObject(s);
      final String productId = obj.getString("sku");
      msgbox("YunbuPay.pay:" + productId);
      mInstance._productId = productId;
      mInstance._fname = fname;
      if (fname.equals(mInstance._payed)) {
        mInstance.isfValue = obj.getString("isf");
        ZeusGoogleBilling.getInstance().purchaseInApp((Activity) context, productId, "");
      } else {
        if (fname.equals(mInstance._subsed)) {
          ZeusGoogleBilling.getInstance().purchaseSubs((Activity) context, productId, "");
        }
      }
    } catch (Exception e) {
      msgbox("PayMethodActivity:pay:ERROR:" + s);
      if (fname.equals(mInstance._payed)) SDKWrapper.n7calltojs("sdk_gp.payed", "-1," + e.getMessage());
      else if (fname.equals(mInstance._subsed)) SDKWrapper.n7calltojs("sdk_gp.subsed", "-1," + e.getMessage());
    }
  }

  public void pay(final String s) {
    msgbox("pay: " + s);
    pullUpPay(mInstance._payed, s);
  }

  public void subs(final String s) {
    msgbox("subs: " + s);
    pullUpPay(mInstance._subsed, s);
  }

  public void repairOrder(final String s) {
    msgbox("repairOrder: " + s);
    // Consumes every item from the latest in-app query, so stuckOrder must have run first. The
    // argument is only logged, and an empty list starts no consume and sends no reply.
    mInstance.repairLen = 0;
    for (PurchaseInfo item : mInstance.repairOrderList) {
      mInstance.consumePurchase(item, mInstance._repairOrder);
    }
  }

  public void stuckOrder(final String s) {
    msgbox("stuckOrder: " + s);
    // The argument is only logged. The reply comes later as sdk_gp.stuckOrdered, and the same
    // query refills repairOrderList for repairOrder.
    mInstance.refreshPurchasesAsync(mInstance._stuckOrder);
  }

  /**
   * Replies "0,a=t|b=t", or "1," while no valid subscription has been reported since the last
   * purchase query started.
   */
  public void querySubs(final String s) {
    // Joins the entries with "|". Example: two entries give "0,s1=T1|s2=T2".
    if (mInstance.subsTime.size() > 0) {
      String st = "0," + mInstance.subsTime.get(0);
      for (int i = 1; i < mInstance.subsTime.size(); i++) {
        st = st + "|" + mInstance.subsTime.get(i);
      }
      msgbox("querySubs:" + st);
      SDKWrapper.n7calltojs("sdk_gp.querySubsed", st);
    } else {
      SDKWrapper.n7calltojs("sdk_gp.querySubsed", "1,");
    }
  }

  public void querySkus() {
    msgbox("query:skus");
    // Returns the cached string as it stands, which is empty until a product query has succeeded.
    SDKWrapper.n7calltojs("sdk_gp.querySkused", YunbuPay.query_skus_info);
  }
  //endregion
}
