/*
 * Holds the activity and the service array statically, so init must run first, from
 * AppActivity.onCreate. Each forwarding loop walks the services in the listed order. n7calltojs
 * builds a script call and runs it on the GL thread whenever an activity is known.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

import login.FBlogin;
import login.GoogleLogin;
import pay.YunbuPay;

/**
 * The script side's link to the platform services: it starts them with the activity, hands them the
 * activity's callbacks, and calls script functions with one string argument.
 */
public class SDKWrapper {
	private static final String TAG = "SDKWrapper";

	private static AppActivity appActivity = null;

	/**
	 * Empty until init runs, so forwarding before then does nothing.
	 */
	private static pf_interface[] services = new pf_interface[0];

	public static void init(AppActivity activity) {
		appActivity = activity;
		// This order is the order in which vinit and every forwarded callback reach the services.
		services = new pf_interface[] {
				JGooglePlay.getInstance(),
				YunbuPay.getInstance(),
				FBlogin.getInstance(),
				GoogleLogin.getInstance(),
				JTapjoy.getInstance()
		};
		for (pf_interface service : services) {
			service.vinit(activity);
		}
	}

	public static AppActivity getAppActivity() {
		return appActivity;
	}

	public static void n7jlog(String msg) {
		Log.d(TAG, msg);
	}

	/**
	 * Calls func(param) on the script side. The argument is quoted as a string literal, so JSON,
	 * quotes and backslashes in it arrive unchanged.
	 */
	public static void n7calltojs(String func, String param) {
		// Example: func "sdk_gp.entered" with param a"b gives sdk_gp.entered("a\"b");.
		final String script = func + "(" + JSONObject.quote(param) + ");";
		// With no activity there is nothing to post through, so the script runs on the calling
		// thread.
		if (appActivity == null) {
			Cocos2dxJavascriptJavaBridge.evalString(script);
			return;
		}
		appActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxJavascriptJavaBridge.evalString(script);
			}
		});
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (pf_interface service : services) {
			// Each service gets the stored activity as its Context, not one from the caller.
			service.onActivityResult(appActivity, requestCode, resultCode, data);
		}
	}

	public static void onResume() {
		for (pf_interface service : services) {
			service.onResume();
		}
	}
}
