/*
 * Connects the host's user plugin entry points to the channel wrapper, and creating the plugin
 * starts SDK initialization. Each method calls both layers in the same order, and isSupportMethod
 * answers from a fixed list of names.
 */
package com.solnevio.rhsdk;

import android.app.Activity;

import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.utils.Arrays;

/**
 * User plugin that forwards each call to the shared SolneVioSDK after the base class handles it.
 */
public class SolneVioUser extends UserAdapter {
	private String[] supportedMethods = new String[] {"login", "logout", "switchLogin", "submitExtraData","exit","getRealName" };

	public SolneVioUser(Activity context) {
		// The settings come from RHSDK rather than the activity, and the init result arrives later
		// as code 1 or 2.
		SolneVioSDK.getInstance().initSDK(RHSDK.getInstance().getSDKParams());
	}
	@Override
	public void login() {
		super.login();
		SolneVioSDK.getInstance().login();
	}

	@Override
	public void switchLogin() {
		super.switchLogin();
		SolneVioSDK.getInstance().switchLogin();
	}

	@Override
	public void logout() {
		super.logout();
		SolneVioSDK.getInstance().logout();
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		super.submitExtraData(extraData);
		SolneVioSDK.getInstance().submitExtraData(extraData);
	}

	@Override
	public void exit() {
		super.exit();
		SolneVioSDK.getInstance().exitSDK();
	}
	
	@Override
	public void getRealNameInfo() {
		super.getRealNameInfo();
		SolneVioSDK.getInstance().getRealName();
	}


	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods, methodName);
	}
	
}
