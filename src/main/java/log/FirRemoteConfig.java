/*
 * Fetches Firebase Remote Config when constructed and passes every value, as one JSON object of
 * string values, to the JavaScript side through SDKWrapper.n7calltojs. The class implements
 * LogBase, but every analytics callback is empty, so all its work runs from the constructor.
 */
package log;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.firebase.installations.InstallationTokenResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.Map;

import org.cocos2dx.javascript.SDKWrapper;
import org.json.JSONObject;

public class FirRemoteConfig implements LogBase {

    /**
     * Controls the extra installation-token logging in initFirebaseConfig.
     */
    private static boolean isDebug;
    private Activity activity = null;
    private FirebaseRemoteConfig mFirebaseRemoteConfig = null;

    /**
     * The context must be an Activity. Any other context makes the cast throw, the exception is
     * logged, and no fetch starts.
     */
    public FirRemoteConfig(Context ctx) {
        try {

            activity = (Activity)ctx;
            initFirebaseConfig();
        }
        catch (Exception ex) {
            SDKWrapper.n7jlog("FirRemoteConfig:init:error:" + ex.getMessage() );
        }
    }

    private void initFirebaseConfig () {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

        // A 1800-second (30-minute) minimum interval means fetches inside that window return the
        // cached values instead of contacting the server.
        FirebaseRemoteConfigSettings rcfg = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(1800)
                .build();

        mFirebaseRemoteConfig.setConfigSettingsAsync(rcfg);

        // The listener is tied to the activity, so the Tasks API drops it if that activity stops
        // before the fetch ends.
        mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(activity, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                // Values are forwarded on any successful fetch, even when the result is false
                // because nothing new was activated.
                if (task.isSuccessful()) {
                    Boolean updated = task.getResult();
                    SDKWrapper.n7jlog("FirRemoteConfig result = " + updated);
                    onFirebaseRemoteCfg();
                }
                else {
                    SDKWrapper.n7jlog("FirRemoteConfig Fetch failed");
                }

            }
        });

        if (isDebug) {
            // getToken(true) forces a fresh token rather than a cached one.
            FirebaseInstallations.getInstance().getToken(true).addOnCompleteListener(new OnCompleteListener<InstallationTokenResult>() {
                @Override
                public void onComplete(Task<InstallationTokenResult> task) {
                    if (task.isSuccessful() && task.getResult() != null) {
                        SDKWrapper.n7jlog("FirRemoteConfig:Installation auth token:" + task.getResult().getToken());
                    } else {
                        SDKWrapper.n7jlog("FirRemoteConfig:Unable to get Installation auth token");
                    }
                }
            });
        }

    }

    /**
     * Does nothing; all setup happens in the constructor.
     */
    public void init(Context ctx, String id) {


    }

    private void onFirebaseRemoteCfg() {
        JSONObject jobj = new JSONObject();
        try {

            // getAll returns every active key, defaults included, and each value is sent as a
            // string. For example, keys a=1 and b=x become {"a":"1","b":"x"}.
            Map<String, FirebaseRemoteConfigValue> configMap = mFirebaseRemoteConfig.getAll();
            for ( String key : configMap.keySet()) {
                FirebaseRemoteConfigValue value = configMap.get(key);
                SDKWrapper.n7jlog("FirRemoteConfig.RemoteConfig.key:" + key + ",value:" + value.asString());
                jobj.put(key, value.asString());
            }
            SDKWrapper.n7calltojs("onFirebaseRemoteCfg", jobj.toString());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * This and the callbacks that follow are no-ops, present only to satisfy LogBase.
     */
    public void onResume () {

    }

    public void onPause () {

    }

    public void onLogin (String[] arr) {

    }

    public void onLevelUp (String level) {

    }

    public void onEvent(String[] arr) {

    }

    public void onItemUse(String[] arr) {

    }

    public void onReward(String[] arr) {

    }

    public void onPurchase(String[] arr) {

    }

    public void onMissionBegin(String[] p) {

    }

    public void onMissionCompleted(String[] p)  {

    }

    public void onMissionFailed(String[] p)  {

    }

    public void onChargeRequest (JLog.PAY_DATA pd) {

    }

    public void onChargeSuccess(String[] arr) {

    }

    public void onPayOK_java(Object m) {

    }

    public void ads_revenue(String network , double revenue,String adUnitId, String adFormat){

    }
}
