/*
 * Routes calls between the game and the SDK through one lazily created instance. init stores the
 * Activity, the SDKParams and the listener. Each result method passes its arguments to that
 * listener, and each lifecycle method passes them to the ActivityCallbackAdapter given to
 * setActivityCallback. Both relays drop the call while their target is null.
 */
package com.solnevio.rhsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UToken;

/**
 * The layer the game talks to: holds the game's Activity and SDKParams, forwards the Activity's
 * lifecycle to the registered callback, and hands every SDK outcome to the game's listener.
 */
public class RHSDK {

	/** Receives every result the SDK reports to the game. */
	public interface RHSDKListener {
		void onResult(int code, String msg);

		void onLoginResult(UToken token);

		void onLogout();

		void onRealNameResult(int code, String msg);

		void onSureQuit();

		void onCancelQuit();
	}

	private static RHSDK instance;
	private Activity context;
	private SDKParams sdkParams;
	private RHSDKListener listener;
	private ActivityCallbackAdapter activityCallback;
	/**
	 * Bound to the main looper at construction, so posts land on the main thread whichever thread
	 * calls runOnMainThread.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static RHSDK getInstance() {
		if (instance == null) {
			instance = new RHSDK();
		}
		return instance;
	}

	/**
	 * A later call replaces all three values; nothing is reset or checked for null.
	 */
	public void init(Activity context, SDKParams params, RHSDKListener listener) {
		this.context = context;
		this.sdkParams = params;
		this.listener = listener;
	}

	public Activity getContext() {
		return context;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	/**
	 * The runnable is always queued, never run inline, even when the caller is already on the main
	 * thread.
	 */
	public void runOnMainThread(Runnable runnable) {
		mainHandler.post(runnable);
	}

	/**
	 * Holds one callback; setting another replaces it, and passing null stops lifecycle
	 * forwarding.
	 */
	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public void onResult(int code, String msg) {
		if (listener != null) listener.onResult(code, msg);
	}

	public void onLoginResult(UToken token) {
		if (listener != null) listener.onLoginResult(token);
	}

	public void onLogout() {
		if (listener != null) listener.onLogout();
	}

	/**
	 * Passes the code and message unchanged to the listener's onRealNameResult.
	 */
	public void ongetRealNameResult(int code, String msg) {
		if (listener != null) listener.onRealNameResult(code, msg);
	}

	public void onSureQuitResult() {
		if (listener != null) listener.onSureQuit();
	}

	public void onCancelQuitResult() {
		if (listener != null) listener.onCancelQuit();
	}

	public void onResume() {
		if (activityCallback != null) activityCallback.onResume();
	}

	public void onPause() {
		if (activityCallback != null) activityCallback.onPause();
	}

	public void onRestart() {
		if (activityCallback != null) activityCallback.onRestart();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallback != null) activityCallback.onActivityResult(requestCode, resultCode, data);
	}

	public void onDestroy() {
		if (activityCallback != null) activityCallback.onDestroy();
	}
}
