package com.solnevio.sdk.listener;

/** Role upload outcomes; callers override what they need. */
public class UploadPlayInfoListener {
	public void onSuccess(String msg) {
	}

	public void onFailure(String msg) {
	}
}
