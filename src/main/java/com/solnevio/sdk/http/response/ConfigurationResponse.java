package com.solnevio.sdk.http.response;

import com.solnevio.sdk.bean.ConfigurationBean;

/** The configuration answer as read with Gson. */
public class ConfigurationResponse {
	private ConfigurationBean data;

	public ConfigurationBean getData() {
		return data;
	}
}
