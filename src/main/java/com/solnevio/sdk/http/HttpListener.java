package com.solnevio.sdk.http;

import org.json.JSONObject;

/** Callbacks of HttpUtils.post, on the main thread; callers override what they need. */
public class HttpListener {
	/** The server answered: json is its whole answer, msg its "msg". */
	public void onSuccess(JSONObject json, String msg) {
	}

	/** No answer could be had (network, status or a body that isn't JSON). */
	public void onFailure(String errorCode, String errorMsg) {
	}

	/** After either of the above. */
	public void onFinish() {
	}
}
