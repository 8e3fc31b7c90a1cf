/*
 * Exposes static entry points that forward login, payment, sharing and Tapjoy requests to
 * singletons in other classes, and opens store pages or URLs through Android view intents. State
 * is shared through the lazily created instance, whose context vinit or onCreate sets; the store
 * and URL helpers cast that context to Activity, so those calls rely on vinit having run. Every
 * intent goes through one of the safedk_* wrappers, which skip null intents. The pf_interface
 * lifecycle hooks are empty apart from onActivityResult, which only logs.
 */
package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

import login.FBlogin;
import login.GoogleLogin;

import pay.YunbuPay;

public class JGooglePlay implements pf_interface
{
	/**
	 * Constant false, so msgbox only logs through SDKWrapper.n7jlog; if it were true, msgbox would
	 * show a toast and would need context to be an Activity.
	 */
	private static boolean _GM_ = false;
	
	/**
	 * Set by onCreate; evaluateApp calls getPackageName on it outside any try block, while jumpUrl
	 * and _evaluateApp use it inside try blocks that log on failure.
	 */
	public Context context = null;
	
	public static JGooglePlay mInstance = null;
	
	/**
	 * Creates the one shared instance on the first call and returns that same instance afterwards.
	 */
	public static JGooglePlay getInstance() {
		if (mInstance != null) {
			return mInstance;
		}
		mInstance =  new JGooglePlay();
		return mInstance;
	}
	
	
	public void onCreate(Context c) {
		this.context = c;
		msgbox("onCreate");
		
	}
	
	public void vinit(Context c) {
		onCreate(c);
	}


	
	
	@Override
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data)
	{
	    SDKWrapper.n7jlog("JGooglePlay:onActivityResult:" + requestCode + "," + resultCode);
	
	}
	
	/**
	 * Dispatches on the exact, case-sensitive string: "fb" goes to FBlogin, "gp" to GoogleLogin,
	 * and anything else is only logged; a null param throws on equals.
	 */
	public static void login(String param) {
		SDKWrapper.n7jlog("FBLogin:" + param);
		if(param.equals("fb")) {
			FBlogin.getInstance().login();
		} else if(param.equals("gp")) {
			GoogleLogin.getInstance().login();
		}
	}
	
	public static void logout(String param) {}
	
	public static void querySubs(String json) {
		
		YunbuPay.getInstance().querySubs(json);
	}
	public static void stuckOrder(String json) {
		
		YunbuPay.getInstance().stuckOrder(json);
	}
	
	public static void repairOrder(String json) {
		
		YunbuPay.getInstance().repairOrder(json);
	}
	
	
	public static void subs(String json) {
		
		YunbuPay.getInstance().subs(json);
	}
	
	
	public static void pay(String json) {
		
		YunbuPay.getInstance().pay(json);
	}
	
	/**
	 * The json argument is ignored, since querySkus takes no input.
	 */
	public static void querySkus(String json) {
		
		YunbuPay.getInstance().querySkus();
	}
	
	//主动链接到对方应用
    public static void openUrl(String url){
    	msgbox("openUrl:" +url );
       // Builds an ACTION_VIEW intent for any URI and starts it from the AppActivity through the
       // SafeDK wrapper, without checking first that a handler exists.
       Uri uri = Uri.parse(url);
       Intent intent  = new Intent(); 
       intent.setAction(Intent.ACTION_VIEW);
       intent.setData(uri);
	   safedk_AppActivity_startActivity(SDKWrapper.getAppActivity(),intent);
    }

    
    private static void msgbox(String msg) {
    	msg = "JP:"+msg;
    	if(_GM_) {
	    	final Activity activity = (Activity)JGooglePlay.getInstance().context;
			final String text = msg;
	    	activity.runOnUiThread(new Runnable() {
	    		public void run() {
	    		    Toast.makeText(activity, text, Toast.LENGTH_SHORT).show(); 
	    		}
	    	});
    	} else {
    		
    		SDKWrapper.n7jlog(msg);
    	}
    }
    public static void evaluateApp(String data){  
    	String packname = JGooglePlay.getInstance().context.getPackageName();
    	_evaluateApp(packname, "", "");
    }
    
    
    public static void jumpApp(String data){  
    	// Expects "package|gjv|gjp"; limit -1 keeps empty trailing fields, so "com.a|x|" still
    	// gives three parts, while fewer than two pipes make parts[1] or parts[2] throw.
    	String[] parts = data.split("\\|", -1);
    	msgbox("jumpapp.json:"+parts);
    	_evaluateApp(parts[0],parts[1],parts[2]);
    }
    
    public static void jumpUrl(String data) {
		try {
			// Only the first pipe field is used as the URI; a missing handler or a null context is
			// caught and logged.
			String[] parts = data.split("\\|");
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(parts[0]));
			safedk_Activity_startActivity((Activity)JGooglePlay.getInstance().context, intent);
		} catch (Exception e) {
			SDKWrapper.n7jlog("jumpUrl Intent not found");
		}
    }
    
    //退出游戏
    public static void forceExitGame(String param){
        final AppActivity activity = SDKWrapper.getAppActivity();
    	// exitGame is posted to the UI thread; param is unused.
    	activity.runOnUiThread(new Runnable() {
    		public void run() {
	    		activity.exitGame();
       		}
  		});
    }
	
    public static void _evaluateApp(String pname,String gjv,String gjp){  
    	// When this check passes, gjp is appended to the package id, e.g. "com.a" and "b" give
    	// details?id=com.ab; gjv appears only in the log.
    	if(gjp != null && gjp != "") {
    			pname += gjp;
    	}
    	msgbox("jumpapp:"+pname+gjv);
		Activity activity = (Activity)JGooglePlay.getInstance().context;
		try {
			// First tries the market URI pinned to the Play Store app; if nothing resolves it
			// falls back to the https details page, and if that has no handler either, nothing is
			// started.
			Uri uri = Uri.parse("market://details?id="+pname);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			it.setPackage("com.android.vending");
			it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if(it.resolveActivity(activity.getPackageManager())!=null){
				safedk_Activity_startActivity(activity,it);
			} else {
				//此脚本执行的是跳转到play下载游戏页面
				it = new Intent(Intent.ACTION_VIEW);
				it.setData(Uri.parse("https://play.google.com/store/apps/details?id="+pname));
				if(it.resolveActivity(activity.getPackageManager())!=null){  
					safedk_Activity_startActivity(activity,it);
				}
			}
		} catch (Exception e) {
			SDKWrapper.n7jlog("GoogleMarket Intent not found");
		}
    }
    

    
	public void onStart()
	{
	}
	
	public void onRestart()
	{
	}
	
	public void onPause()
	{
	}
	
	public void onResume(){}
	public void onStop()
	{
		
	}
	
	public void onDestroy()
	{
		
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
	}
	
	public void onBackPressed() {
	}
	
	public void onNewIntent(Intent intent)
	{
	
	}
	
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
	                                       int[] grantResults){}
	
	public static void share(String param) {
			
	
		FBlogin.getInstance().share(param);
	}
	
	public static void gameParam(String param) {
		// Parses "key=value&key=value" and acts only on the "tap" key, e.g. "tap=Go&x=1" sets the
		// tap text to "Go"; limit -1 lets "tap=" set an empty text, while a bare "tap" makes
		// pair[1] throw.
		if(param == null) return;
		SDKWrapper.n7jlog("gameParam:"+param);
		String[] pairs = param.split("&");
		for(int i = 0;i < pairs.length; i++) {
			
			String[] pair = pairs[i].split("=", -1);
			if(pair[0].equals("tap")) {
				
				
				SDKWrapper.getAppActivity().setTapText(pair[1]);
			}
		}
	}
	
	
	/**
	 * tjlogin passes the login JSON carrying pid to JTapjoy, which starts the Tapjoy connection
	 * from it.
	 */
	public static void tjlogin(String param) {
		JTapjoy.getInstance().onLogined(param);
	}
	public static void tjshow(String param) {
		JTapjoy.show();
	}
	public static void tjget(String param) {
		JTapjoy.tjget(param);
	}
	public static void tjuse(String param) {
		JTapjoy.tjuse(param);
	}
	
	public static void tjadd(String param) {
		JTapjoy.tjadd(param);
	}
    
	/**
	 * Both wrappers return without starting anything on a null intent, and hand the intent to
	 * BrandSafetyUtils.detectAdClick before calling startActivity.
	 */
	public static void safedk_Activity_startActivity(Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if(intent == null) return;
		BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
		activity.startActivity(intent);
	}
	public static void safedk_AppActivity_startActivity(AppActivity appActivity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lorg/cocos2dx/javascript/AppActivity;->startActivity(Landroid/content/Intent;)V");
		if(intent == null) return;
		BrandSafetyUtils.detectAdClick(intent, "org.coco2dx");
		appActivity.startActivity(intent);
	}
}
