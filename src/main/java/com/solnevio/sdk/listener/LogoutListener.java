/*
 * A single callback, run once the account has been logged out.
 */
package com.solnevio.sdk.listener;

public interface LogoutListener {
	void onLogout();
}
