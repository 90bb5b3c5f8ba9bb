/*
 * Reports the outcome of initialisation, with a message either way.
 */
package com.solnevio.sdk.listener;

public interface InitListener {
	void onSuccess(String msg);

	void onFailure(String msg);
}
