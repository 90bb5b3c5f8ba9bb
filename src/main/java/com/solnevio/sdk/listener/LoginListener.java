package com.solnevio.sdk.listener;

import com.solnevio.sdk.bean.UserBean;

/** Login outcomes; callers override what they need. */
public class LoginListener {
	public void onSuccess(UserBean user) {
	}

	public void onFailure() {
	}

	public void onCancel() {
	}

	/** Called before onSuccess when the login was a registration. */
	public void onRegister(UserBean user) {
	}
}
