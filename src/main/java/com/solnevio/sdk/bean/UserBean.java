package com.solnevio.sdk.bean;

/** A logged-in account as the server returns it (the "user" object of a login answer). */
public class UserBean {
	private String uid;
	private String userName;
	private String token;
	private String createdTime;
	private String activeTime;
	private int openRealNameAuth;
	private int realNameAuthStatus;

	public String getUid() {
		return uid;
	}

	public String getUserName() {
		return userName;
	}

	public String getToken() {
		return token;
	}

	public String getCreatedTime() {
		return createdTime;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public int getOpenRealNameAuth() {
		return openRealNameAuth;
	}

	public int getRealNameAuthStatus() {
		return realNameAuthStatus;
	}
}
