/*
 * Turns string-array events from the game into CyteNiaAnalytics calls. It covers login properties,
 * level-ups, rewards, item spending, level enter and win, custom events and ad revenue. Custom
 * events parse arr[1] into a key/value map with JLog.strToMap and pick a mapping by event name.
 * The constructor stores itself in a static field, so getInstance returns null until one has been
 * built. Each mapping is logged through msgbox.
 */
package log;

import android.content.Context;
import android.os.Bundle;

import com.cytenia.base.analytics.api.CyteNiaAnalytics;
import com.cytenia.base.api.AdPlatform;

import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.javascript.SDKWrapper;

public class YunbuLog implements LogBase {

    private static YunbuLog instance = null;

    public static YunbuLog getInstance(){
        return instance;
    }

    private void msgbox(String m) {
        SDKWrapper.n7jlog("YunbuLog:" + m);
    }

    /**
     * Sets the static instance before calling init, which here does nothing.
     */
    public YunbuLog(Context ctx, String gameid){
        instance = this;
        init(ctx, gameid);
    }

    /**
     * arr[6] holds the player id, which defaults to "0", and arr[7] holds extra user properties.
     */
    public void onLogin(String[] arr) {
        String player_id = "0";
        if (arr.length > 6)
            player_id = arr[6];

        Bundle bundle = new Bundle();
        bundle.putString("player_id", player_id);
        msgbox("onLogin:" + player_id);

        CyteNiaAnalytics.getInstance().setDefaultParams(bundle);

        msgbox("onLogin:arr.length:" + arr.length);
        if (arr.length > 7) {
            setUserProperty(arr[7]);
        }
    }

    /**
     * Parses "key=value" pairs separated by "|". For example, "vip=3|ch=a" sets two properties, an
     * entry without "=" is skipped, and "a=b=c" sets a=b.
     */
    private void setUserProperty(String extp) {
        if ( extp.length() < 1 ) {
            return;
        }

        msgbox ("setUserProperty:extp:"+ extp);

        String[] spl = extp.split("\\|");
        for ( int i = 0; i < spl.length; i++ ) {
            String[] kv = spl[i].split("=");
            if (kv.length >= 2) {
                CyteNiaAnalytics.getInstance().setUserProperty(kv[0], kv[1]);
                msgbox ("setUserProperty:" + kv[0] + "=" + kv[1]);
            }
        }
    }

    public void onLevelUp (String level) {
        // Non-numeric input throws here without being caught. For example, "12" logs the event
        // "Level_12".
        Integer ilv = Integer.parseInt(level);
        CyteNiaAnalytics.getInstance().onUserLv(ilv);
        String evn = "Level_"+ilv;
        CyteNiaAnalytics.getInstance().logCustomEvent(evn);
        msgbox("onLevelUp:"+evn);
    }

    /**
     * arr[0] is read as the count, arr[1] as the amount and arr[2] as the reward name, which is
     * lower-cased.
     */
    public void onReward(String[] arr) {
        if (arr.length < 3)
            return;

        try {
            String na = arr[2].toLowerCase();
            // Rewards whose names contain any of these substrings are never reported.
            if (na.indexOf("ggoldp") >= 0 || na.indexOf("board") >= 0
                    || na.indexOf("comp_graph") >= 0 || na.indexOf("awardbox_") >= 0
                    || na.indexOf("silver_") >= 0
            )
                return;

            // Splits at the first underscore only. For example, "actawd_spring_3" becomes
            // activity_reward with activity_name=spring and reward_rank=3, and "gem_shop" with
            // counts 2 and 5 becomes propsObtain("gem","shop",2,5). A name without an underscore
            // throws and is dropped by the empty catch.
            String[] keyspl = na.split("_", 2);

            if (keyspl[0].equals("actawd")) {
                String[] awdspl = keyspl[1].split("_", 2);
                String[] params = { "activity_name", awdspl[0], "reward_rank",awdspl[1]};
                _onEvent("activity_reward", params);
                msgbox("OnReward:activity_reward:" + awdspl[0]);
                return;
            }

            Integer count  = Integer.parseInt(arr[0]);
            Integer amount = Integer.parseInt(arr[1]);

            CyteNiaAnalytics.getInstance().propsObtain(keyspl[0],keyspl[1],count,amount);
            msgbox("OnReward:propsObtain:" + keyspl[0]+","+keyspl[1]+","+count+","+amount);
        }
        catch (Exception ex) {
        }
    }


    public void onEvent(String[] arr) {
        String evn = arr[0];

        // Drops the first six characters and joins the first two underscore parts. For example,
        // "guideg3_2" gives onGuideClick(32). There is no return after this branch, so the event
        // goes on through the checks below.
        if (evn.indexOf("guideg") != -1) {
            try {
                String xnum = evn.substring(6);
                if (xnum.indexOf("_") > 0) {
                    String[] nu = xnum.split("_");
                    xnum = nu[0] + nu[1];
                }
                CyteNiaAnalytics.getInstance().onGuideClick(Integer.parseInt(xnum));
                msgbox("guideg:onGuideClick:" + xnum);
            } catch (Exception e) {
            }
        }

        if (evn.equals("UserP")) {
            setUserProperty(arr[1]);
            return;
        }
        else if (evn.contains("heart_not_enough")) {
            CyteNiaAnalytics.getInstance().logCustomEvent("no_energy");
            return;
        }

        // Every branch below reads values from this map, parsed from arr[1].
        Map<String, Object> m = JLog.strToMap(arr[1]);
        if (evn.equals("ecoFinishRoom")) {
            if (m.containsKey("n")) {
                String room_no = (String) m.get("n");
                evn = "complete_room_" + room_no;
                CyteNiaAnalytics.getInstance().logCustomEvent(evn);
                msgbox(evn);
            }
            return;
        }
        else if (evn.equals("plot_unlock_room")) {
            if (m.containsKey("c")) {
                String room_no = (String) m.get("c");
                Integer i = Integer.parseInt(room_no);
                i = i + 1;
                evn = "complete_plot_" + i;
                CyteNiaAnalytics.getInstance().logCustomEvent(evn);
                msgbox("complete_plot_" + room_no);
            }
            return;
        }
        else if (evn.equals("no_energy")) {
            // The defaults heart and board are replaced by the map's name and location when those
            // keys are present.
            String[] params = {"prop_id", "heart", "location", "board"};
            if (m.containsKey("name"))
                params[1] = (String) m.get("name");

            if (m.containsKey("location"))
                params[3] = (String) m.get("location");
            _onEvent("prop_not_enough", params);
            msgbox("prop_not_enough:" + params[1]);
            return;
        }
        else if (evn.equals("rv_limit")) {
            String loc = (String) m.get("name");
            String[] params = { "location", loc };
            _onEvent("rv_limit", params);
            msgbox("rv_limit:" + loc);
            return;
        }

        // Without a "thr" key, only these four events are sent, with every map entry as a
        // parameter. All other events are dropped.
        if (!m.containsKey("thr")) {
            if (evn.equals("gift_dialog_show")
                || evn.equals("activity_enter")
                || evn.equals("gift_dialog_click")
                || evn.equals("gift_pay_success") ) {
                Bundle params = new Bundle();
                Iterator<?> it = m.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    params.putString((String) pair.getKey(), pair.getValue().toString());
                }
                CyteNiaAnalytics.getInstance().logCustomEvent(evn, params);
                msgbox(evn);
            }
            return;
        }

        // With a "thr" key, every other entry becomes a parameter. For example, {thr:1,a:2} sends
        // a=2, and a map holding only thr sends the bare event.
        Bundle params = new Bundle();
        String keys = "";
        Iterator<?> it = m.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            String key = (String)pair.getKey();
            if (key.equals("thr"))
                continue;
            params.putString(key, pair.getValue().toString());
            keys = keys + key + "_";
        }
        if (keys.length() > 1)
            CyteNiaAnalytics.getInstance().logCustomEvent(evn, params);
        else {
            CyteNiaAnalytics.getInstance().logCustomEvent(evn);
        }
        msgbox("_onEvent:"+evn + "," + keys);
    }

    /**
     * params is read as alternating keys and values, and a trailing key without a value is
     * ignored. For example, {"a","1","b"} sends only a=1.
     */
    public void _onEvent(String evn, String[] params) {
        if (params != null) {
            Bundle bd = new Bundle();
            String vs = "";
            for (int i = 0; i < params.length; i+=2) {
                if (i + 1 >= params.length)
                    break;
                bd.putString(params[i], params[i+1]);
                vs = vs + params[i] + "=" + params[i+1] + ",";
            }
            msgbox("_onEvent:"+evn + " params:" + vs);
            CyteNiaAnalytics.getInstance().logCustomEvent(evn, bd);
        }
        else {
            msgbox("_onEvent:"+evn);
            CyteNiaAnalytics.getInstance().logCustomEvent(evn);
        }
    }

    public void onItemUse(String[] arr) {
        return;
    }

    /**
     * arr[0] is "name_item", arr[1] is the price and arr[2] is the currency amount. For example,
     * "shop_booster",10,5 gives propsConsume("shop","booster",10,5). Nothing is caught, so a
     * malformed entry throws to the caller.
     */
    public void onPurchase(String[] arr) {
        if (arr[0].indexOf("heart_use") >= 0 || arr[0].indexOf("silver_") >= 0) {
            msgbox("onPurchase:delete:key:"+arr[0]);
            return;
        }

        String[] xc = arr[0].split("_");
        String name = xc[0];
        String item = xc[1];
        Integer price = Integer.parseInt(arr[1]);
        Integer cu    = Integer.parseInt(arr[2]);
        CyteNiaAnalytics.getInstance().propsConsume(name,item,price,cu);
        msgbox("onPurchase:" + name + ",reason:"+item+",price:"+price +",cu:"+cu);
    }

    public void onChargeRequest (JLog.PAY_DATA pd) {
    }

    public void onChargeSuccess(String[] arr) {
    }

    public void onPayOK_java(Object m) {
    }

    public void onMissionBegin(String[] p) {
        String gup = "";
        String tid = p[0];

        // The id is split at 'g' only when 'g' appears after the first character. For example,
        // "12g3" gives onLevelEnter("3","12"), and "12" gives onLevelEnter("12").
        if ( tid.indexOf('g') > 0) {
            String[] spl = p[0].split("g");
            tid = spl[0];
            gup = spl[1];
        }
        msgbox("onLevelEnter:gup:"+gup+" tid:"+tid);
        if (  gup.length() < 1 ) {
            CyteNiaAnalytics.getInstance().onLevelEnter(tid);
        }
        else {
            CyteNiaAnalytics.getInstance().onLevelEnter(gup, tid);
        }
    }

    public void onMissionCompleted(String[] p)  {
        String gup = "";
        String tid = p[0];

        // Uses the same 'g' split as onMissionBegin, and the reported value is always 0.
        if ( tid.indexOf('g') > 0){
            String[] spl = p[0].split("g");
            tid = spl[0];
            gup = spl[1];
        }
        msgbox("onLevelWin:gup:" + gup + ",tid: " + tid);
        if ( gup.length() < 1) {
            CyteNiaAnalytics.getInstance().onLevelWin(tid,0);
        }
        else {
            CyteNiaAnalytics.getInstance().onLevelWin(gup, tid,0);
        }
    }

    public void onMissionFailed(String[] p)  {
    }


    /**
     * The parameters are read as ad unit id, revenue, ad format and network.
     */
    public void ads_revenue(String adUnitId, double revenue, String adFormat, String network) {
        try {

            Bundle par = new Bundle();
            par.putString("network", network);
            par.putString("adUnitId", adUnitId);

            // Revenue is converted to micros. For example, 0.0025 becomes 2500.
            int valuemicros = (int)(revenue * 1000000);
            par.putInt("valuemicros", valuemicros);

            String currencyCode   = "USD";

            par.putString("currency", currencyCode);
            par.putDouble("value", revenue);

            msgbox("ads_revenue:" + valuemicros);
            CyteNiaAnalytics.getInstance().logCustomEvent("ads_revenue", par);
            // The same revenue is also passed to reportAdRevenueToAdjust, with a fixed USD
            // currency and AdPlatform.MAX.
            CyteNiaAnalytics.getInstance().reportAdRevenueToAdjust(revenue, currencyCode, AdPlatform.MAX, adFormat,
                    network, "");

        }
        catch (Exception ex) {
            msgbox("ads_revenue:error:" + ex.getMessage());
            return;
        }
    }

    public void init(Context ctx, String id){
    }

    public void onResume () {

    }

    public void onPause () {
    }


}
