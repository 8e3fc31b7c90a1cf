/*
 * Callbacks that mirror an Activity's lifecycle and result methods, with vinit and
 * onActivityResult also receiving a Context. Only onRequestPermissionsResult has a default, so an
 * implementer must write every other method. The shown SDKWrapper calls only vinit,
 * onActivityResult and onResume.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

/**
 * A platform service that SDKWrapper starts with the activity and hands the activity's callbacks to.
 */
public interface pf_interface {
	public void vinit(Context context);
	public void onActivityResult(Context context, int requestCode, int resultCode, Intent data);
	public void onStart();
	public void onRestart();
	public void onResume();
	public void onPause();
	public void onStop();
	public void onDestroy();
	public void onConfigurationChanged(Configuration newConfig);
	public void onBackPressed();
	public void onNewIntent(Intent intent);
	/**
	 * Empty by default: GoogleLogin has no use for permission results.
	 */
	public default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	}
}
