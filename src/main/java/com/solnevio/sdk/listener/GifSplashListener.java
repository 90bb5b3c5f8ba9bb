/*
 * Reports whether the splash step ended, with a message on failure.
 */
package com.solnevio.sdk.listener;

public interface GifSplashListener {
	void onSuccess();

	void onFailure(String msg);
}
