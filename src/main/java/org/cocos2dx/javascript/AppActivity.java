/*
 * onCreate starts the SDK first, then the SDKWrapper services, then JLog. Resumes and activity
 * results are forwarded to SDKWrapper, and permission results go only to DeviceIdUtil. The static
 * enter method opens EnterActivity, and the edited text comes back through onActivityResult to the
 * script.
 */
package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.cytenia.base.ZeusOSSDK;
import com.cytenia.base.api.BaseSDKInitFinishCallback;

import org.cocos2dx.lib.Cocos2dxActivity;

import log.JLog;

/**
 * The launcher activity: it starts the SDK, the platform services and the game's log, and hands its
 * callbacks on to them.
 */
public class AppActivity extends Cocos2dxActivity {
	/**
	 * The request code of the text-entry screen; its result code is EnterActivity.s_iActivityResultId.
	 */
	public static final int REQUEST_ENTER = 1001;

	/**
	 * Starts empty, so an enter call before any setTapText opens the screen with "".
	 */
	private String tapText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The SDK comes first: the services read its settings when they start.
		ZeusOSSDK.getInstance().init(getApplication(), new BaseSDKInitFinishCallback() {
			@Override
			public void onInitFinish() {
				SDKWrapper.n7jlog("AppActivity:sdk init finish");
			}
		});
		SDKWrapper.init(this);
		JLog.init(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		SDKWrapper.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the text-entry request, with its own result code and non-null data, is sent to the
		// script; any other result sends nothing there.
		if (requestCode == REQUEST_ENTER && resultCode == EnterActivity.s_iActivityResultId && data != null) {
			SDKWrapper.n7calltojs("sdk_gp.entered", data.getStringExtra("text"));
		}
		// Runs for every result, the text-entry one included, so the services see all results.
		SDKWrapper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The SDKWrapper services never receive permission results from here; only DeviceIdUtil
		// does.
		DeviceIdUtil.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
	}

	/**
	 * Keeps the text that the text-entry screen opens with ("tap=..." in JGooglePlay.gameParam).
	 */
	public void setTapText(String text) {
		tapText = text;
	}

	public void exitGame() {
		DeviceIdUtil.exit(this);
	}

	/**
	 * Script-callable: opens the text-entry screen with the kept text; the edited text comes back as
	 * "sdk_gp.entered".
	 */
	public static void enter(String param) {
		// Null until SDKWrapper.init runs in onCreate, so calling enter before that throws
		// NullPointerException.
		final AppActivity activity = SDKWrapper.getAppActivity();
		// The activity is started on the UI thread, whatever thread called enter.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(activity, EnterActivity.class);
				// tapText is read inside the Runnable, so the value current when it runs is used,
				// not the one at call time.
				intent.putExtra("default", activity.tapText);
				activity.startActivityForResult(intent, REQUEST_ENTER);
			}
		});
	}
}
