/*
 * Defines the common set of game callbacks: lifecycle, login, levels, events, rewards, item
 * purchases, missions, payments and ad revenue. Each analytics backend implements this interface
 * and picks which callbacks it acts on.
 */
package log;

import android.content.Context;

public interface LogBase {
    public void init(Context ctx, String id);
    public void onResume ();
    public void onPause ();
    public void onLogin (String[] arr);
    public void onLevelUp (String level);
    public void onEvent(String[] arr);
    public void onItemUse(String[] arr);
    public void onReward(String[] arr);
    public void onPurchase(String[] arr);
    public void onMissionBegin(String[] p);
    public void onMissionCompleted(String[] p);
    public void onMissionFailed(String[] p);
    public void onChargeRequest (JLog.PAY_DATA pd);
    public void onChargeSuccess(String[] arr);
    public void onPayOK_java(Object m);
    public void ads_revenue(String network, double revenue,String id, String adsType);
}
