/*
 * Application entry point that enables multidex, notifies DexBridge before the normal startup,
 * keeps a static reference to itself and logs the app's signing key hashes.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.support.multidex.MultiDex;
import android.util.Base64;

import androidx.multidex.MultiDexApplication;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DDApplication extends MultiDexApplication {
	/**
	 * Returns null until onCreate has run.
	 */
	public static DDApplication getInstance() {
		return application;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Runs before onCreate, so classes in secondary dex files can be loaded from startup on.
		MultiDex.install(this);
	}

	private static DDApplication application;

	@Override
	public void onCreate() {
		Logger.d("SafeDK|SafeDK: App> Lorg/cocos2dx/javascript/DDApplication;->onCreate()V");
		DexBridge.appClassOnCreateBefore(this);
		super.onCreate();
		application =this;
		String packageName = this.getPackageName();

		// Log the signing key hashes of the app
		try {
			// If the package lookup or the digest fails, the error is ignored and startup
			// continues without logging.
			PackageInfo info = this.getPackageManager().getPackageInfo(
					packageName,
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				// Each signing certificate is hashed with SHA-1 and Base64 encoded; the DEFAULT
				// flag adds a trailing newline to every logged hash.
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				String keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
				SDKWrapper.n7jlog("KeyHash:" + keyHash);
			}
		} catch (PackageManager.NameNotFoundException e) {

		} catch (NoSuchAlgorithmException e) {

		}

	}
}
