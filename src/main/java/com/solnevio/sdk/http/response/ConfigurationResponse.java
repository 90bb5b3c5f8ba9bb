package com.solnevio.sdk.http.response;

import com.solnevio.sdk.bean.ConfigurationBean;

/** The configuration answer as read with Gson. */
public class ConfigurationResponse {
	private String code;
	private String msg;
	private ConfigurationBean data;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public ConfigurationBean getData() {
		return data;
	}
}
