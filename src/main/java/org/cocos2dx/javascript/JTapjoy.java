/*
 * Wraps the Tapjoy SDK for an offerwall placement and a virtual currency, reporting results back
 * to JavaScript through SDKWrapper.n7calltojs. The calls must come in order: vinit stores the
 * Activity, onLogined extracts a pid and startInit connects with it, and only a successful connect
 * builds the single placement and requests its content. show and onResume then depend on that
 * placement, while tjget, tjuse and tjadd call the currency APIs directly and answer
 * asynchronously from their listeners. State lives in the singleton's activity and placement
 * fields and in the static first-ready flag.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJAwardCurrencyListener;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJEarnedCurrencyListener;
import com.tapjoy.TJError;
import com.tapjoy.TJGetCurrencyBalanceListener;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJSetUserIDListener;
import com.tapjoy.TJSpendCurrencyListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

import org.json.JSONObject;

public class JTapjoy implements pf_interface
{
	 /**
	  * Set only by vinit; startInit reads its application context, so vinit must run before
	  * onLogined or startInit throws on null.
	  */
	 private Activity activity = null;
	    private static final String SDK_KEY = "YOUR_TAPJOY_SDK_KEY";
	    /**
	     * Constant false, so startInit only ever takes the non-debug branch.
	     */
	    private static final boolean TJLOG = false;
	private static final String PLACEMENT_NAME = "offerwall";

    private static JTapjoy mInstance = null;

    // メンバ変数
    private TJPlacement mTJPlacement = null;
	public static JTapjoy getInstance() {
		if (mInstance != null) return mInstance;
        mInstance = new JTapjoy();
		return mInstance;
	}
	
	/**
	 * Prefixes every log line so Tapjoy messages can be told apart in the shared n7jlog output.
	 */
	private static void message(String msg) {
		SDKWrapper.n7jlog("JTapjoy:"+msg);
	}
	
	public void vinit(Context c) {
		
        // Stores the activity and hands it to Tapjoy in a single assignment expression.
        Tapjoy.setActivity(activity = (Activity) c);
	
       
	}
	public void startInit(String pid){
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();
		if(TJLOG) {
			connectFlags.put("TJC_OPTION_ENABLE_LOGGING", "true");
		    Tapjoy.setDebugEnabled(true);
		    message("vinit:debug");
		   
		} else {
			message("vinit");
		}
            // The login pid becomes both the connect user-id option and, further down, the value
            // passed to setUserID.
            connectFlags.put("TJC_OPTION_USER_ID", pid);
        // Tapjoy Connect
        Tapjoy.connect(activity.getApplicationContext(), SDK_KEY, connectFlags, new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                // Tapjoy Placementの準備
                message("onConnectSuccess");
                // Placement setup waits for a successful connect; no failure callback is
                // overridden here, so a failed connect leaves mTJPlacement null and show only
                // logs.
                initPlacement();

            }
        });
		 // Earned-currency events are only logged and never forwarded to JS.
		 Tapjoy.setEarnedCurrencyListener(new TJEarnedCurrencyListener() {
			
		        @Override
		        public void onEarnedCurrency(String currencyName, int amount) {
		
		            message("getBalanceIsChange:" + currencyName + "|" + amount);
		        }
		    });
		 Tapjoy.setUserID(pid, new TJSetUserIDListener() {
				@Override
				public void onSetUserIDSuccess() {
					message("onSetUserIDSuccess:"+pid);
				}

				@Override
				public void onSetUserIDFailure(String error) {
					message("onSetUserIDFailure:"+error);
				}
			});
	}
	public void onLogined(String params) {
		
		try {
			// For example, {"pid":"u1"} starts init with "u1"; JSON without pid only logs, and
			// malformed JSON is caught and its stack trace printed.
			JSONObject json = new JSONObject(params);
			if(json.has("pid")) {
				String pid = json.getString("pid");
				startInit(pid);
			} else {
				message("onLogined error not pid");
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


    /**
     * Static, so the sdk_gp.tjreadyed event reaches JS at most once per process, however many
     * times content becomes ready later.
     */
    private static boolean bFirstReady = false;
    private void initPlacement(){

        // Repeated connect successes reuse the existing placement instead of creating a second
        // one.
        if(mTJPlacement != null) return;

        message("getPlacement:" + PLACEMENT_NAME);
        mTJPlacement = Tapjoy.getPlacement(PLACEMENT_NAME, new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
                message("onRequestSuccess:" + tjPlacement.getName());
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                message("onRequestFailure:" + tjPlacement.getName() + ",error:" + tjError.message);
            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                message("onContentReady:" + tjPlacement.getName());
	            if(!bFirstReady) {
	            	bFirstReady = true;
	            	SDKWrapper.n7calltojs("sdk_gp.tjreadyed", "1");
	            }
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                message("onContentShow:" + tjPlacement.getName());
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                message("onContentDismiss:" + tjPlacement.getName());
                
            }

            // Purchase and reward requests are only logged; nothing is done with the action
            // request here.
            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s) {
                message("onPurchaseRequest:" + tjPlacement.getName() + ",s=" + s);
            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest, String s, int i) {
                message("onRewardRequest:" + tjPlacement.getName());
            }

            @Override
            public void onClick(TJPlacement tjPlacement) {
                message("onClick:" + tjPlacement.getName());
            }

        });

        // 広告のキャッシュをリクエストする
        mTJPlacement.requestContent();
    }

    /**
     * Re-requests content on resume only when a placement exists and has nothing ready, so that a
     * later show can find content.
     */
    public void onResume() {
        if (mTJPlacement != null && !mTJPlacement.isContentReady()) {
            mTJPlacement.requestContent();
        }
    }
    public static void show() {
    	getInstance()._show();
    }
    private void _show() {
    	message("tjshow");
    	// Both guards log and return with no JS callback, so the caller gets no reply when the
    	// placement is missing or not ready.
    	if(mTJPlacement == null) {
    		message("tjshow:mTJPlacement:null");
    		return;
    	}
    	if(!mTJPlacement.isContentReady()) {
    		message("tjshow:mTJPlacement:not:ready");
    		return;
    	}
    	AppActivity mc = SDKWrapper.getAppActivity();
    	// showContent is posted to the AppActivity's UI thread instead of running on the calling
    	// thread.
    	mc.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
				message("tjshow:mTJPlacement:show");
				mTJPlacement.showContent();
    		}
    	});
    }
	public static void tjget(String param) {
		message("tjget:"+param);
		Tapjoy.getCurrencyBalance(new TJGetCurrencyBalanceListener() {
	        
	        @Override
	        public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
	        	message("getCurrencyBalance:ok:"+currencyName+"|"+balance);
	        	// Replies use "!" as separator: "0!name!balance" on success and "-1!error" on
	        	// failure; tjuse and tjadd follow the same format on their own event names.
	        	SDKWrapper.n7calltojs("sdk_gp.tjgeted", "0!"+currencyName+"!"+balance);
	        }
	        
	        @Override
	        public void onGetCurrencyBalanceResponseFailure(String error) {
	        	 message("getCurrencyBalance:fail:"+error);
	        	 SDKWrapper.n7calltojs("sdk_gp.tjgeted", "-1!"+error);
	        }
	    });
	}
	public static void tjuse(String param) {
		message("tjuse:"+param);
		// parseInt throws NumberFormatException on non-numeric text, and it is not caught here; an
		// amount of zero or less is logged and dropped with no JS reply. For example, "5" spends 5
		// and replies on sdk_gp.tjuseed.
		int cur = Integer.parseInt(param);
		if(cur <= 0) {
			message("use:param:error"+param);
			return;
		}
		Tapjoy.spendCurrency(cur, new TJSpendCurrencyListener() {
			@Override
	        public void onSpendCurrencyResponse(String currencyName, int balance) {
				SDKWrapper.n7calltojs("sdk_gp.tjuseed", "0!"+currencyName+"!"+balance);
	            message("spendCurrency:ok:"+currencyName+"|"+balance);
	            

	        }

	        @Override
	        public void onSpendCurrencyResponseFailure(String error) {
	        
	        	message("spendCurrency:Fail:"+error);
	        	 SDKWrapper.n7calltojs("sdk_gp.tjuseed", "-1!"+error);
	        }
	    });
	}
	
	public static void tjadd(String param) {
		message("tjadd:"+param);
		// The parsed amount goes to awardCurrency as it stands, with no range check, and the reply
		// arrives on sdk_gp.tjadded.
		int cur = Integer.parseInt(param);
		Tapjoy.awardCurrency(cur, new TJAwardCurrencyListener() {
	
		        @Override
		        public void onAwardCurrencyResponse(String currencyName, int balance) {
		            
		            message("awardCurrency:ok:"+currencyName+"|"+balance);
		            SDKWrapper.n7calltojs("sdk_gp.tjadded", "0!"+currencyName+"!"+balance);
		        }

		        @Override
		        public void onAwardCurrencyResponseFailure(String error) {
		            message("awardCurrency:Fail:"+error);
		            SDKWrapper.n7calltojs("sdk_gp.tjadded", "-1!"+error);
		        }
		    });
	}
    
	/**
	 * The remaining pf_interface hooks do nothing; of the lifecycle hooks, only onResume does any
	 * work in this class.
	 */
	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data)
	{

	}
	
	@Override
	public void onStart()
	{
	}
	
	@Override
	public void onPause()
	{

	}
	
	@Override
	public void onStop()
	{
		
	}

    @Override
    public void onRestart()
    {
    }
    
    @Override
    public void onDestroy()
    {
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
	
	}
	
	@Override
	public void onBackPressed() {
		
	}
	
	@Override
	public void onNewIntent(Intent intent)
	{
	
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults){}
	
	
}
