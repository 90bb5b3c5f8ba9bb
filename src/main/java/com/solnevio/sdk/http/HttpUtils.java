/*
 * Each post starts a new thread that sends the form with 15-second connect and read timeouts. It
 * then posts exactly one onSuccess or onFailure, followed by onFinish, to the main thread.
 */
package com.solnevio.sdk.http;

import android.os.Handler;
import android.os.Looper;

import com.github.kevinsawicki.http.HttpRequest;

import java.util.Map;

import org.json.JSONObject;

/** Form posts in the background, with the listener (which may be null) called on the main thread. */
public class HttpUtils {
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static void post(final String url, final Map<String, String> params, final HttpListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				JSONObject json = null;
				String error;
				try {
					HttpRequest request = HttpRequest.post(url).connectTimeout(15000).readTimeout(15000).form(params);
					// Only status 200 with a JSON body counts as an answer; a body that fails to
					// parse throws and is reported with the network-error message.
					json = request.ok() ? new JSONObject(request.body()) : null;
					error = "HTTP " + request.code();
				} catch (Exception e) {
					error = "网络异常，请稍后再试";
				}
				final JSONObject result = json;
				final String errorMsg = error;
				if (listener == null) {
					return;
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (result != null) {
							// onSuccess fires for any JSON body whatever its code, so callers
							// check "code" themselves.
							listener.onSuccess(result, result.optString("msg"));
						} else {
							listener.onFailure("-1", errorMsg);
						}
						listener.onFinish();
					}
				});
			}
		}).start();
	}
}
