package com.solnevio.rhsdk;

import com.solnevio.rhsdk.bean.UserExtraData;

/**
 * Base of a user plug-in: the calls a game makes on it. A plug-in overrides those its channel
 * supports.
 */
public abstract class UserAdapter {
	public void login() {
	}

	public void switchLogin() {
	}

	public void logout() {
	}

	public void submitExtraData(UserExtraData extraData) {
	}

	public void exit() {
	}

	public void getRealNameInfo() {
	}

	public abstract boolean isSupportMethod(String methodName);
}
