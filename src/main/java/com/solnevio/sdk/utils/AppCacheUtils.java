package com.solnevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** Text kept across launches under a key, such as the server's "configuration". */
public class AppCacheUtils {
	private final SharedPreferences sp;

	private AppCacheUtils(Context context) {
		sp = context.getSharedPreferences("pj_app_cache", Context.MODE_PRIVATE);
	}

	public static AppCacheUtils get(Context context) {
		return new AppCacheUtils(context);
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public String getString(String key) {
		return sp.getString(key, null);
	}
}
