package com.solnevio.rhsdk.bean;

import java.util.HashMap;
import java.util.Map;

/** The game's key/value settings for the SDK, such as PJ_AppID, PJ_AppKey and PJ_ShowSplash. */
public class SDKParams {
	private final Map<String, String> values = new HashMap<String, String>();

	public SDKParams put(String key, String value) {
		values.put(key, value);
		return this;
	}

	public String getString(String key) {
		return values.get(key);
	}

	public int getInt(String key) {
		String value = values.get(key);
		return value == null ? 0 : Integer.parseInt(value.trim());
	}

	/** Never null: a missing key reads as false. */
	public Boolean getBoolean(String key) {
		return Boolean.valueOf(values.get(key));
	}
}
