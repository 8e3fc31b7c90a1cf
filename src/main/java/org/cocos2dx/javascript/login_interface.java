/*
 * Adds two calls to pf_interface: login to sign in and initLogin to set sign-in up.
 */
package org.cocos2dx.javascript;

/**
 * A platform service that signs the player in; results reach the script side as "sdk_gp.logined".
 */
public interface login_interface extends pf_interface {
	public void login();
	public void initLogin();
}
