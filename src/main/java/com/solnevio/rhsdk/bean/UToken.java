/*
 * Carries one login outcome to the game as a bean filled through its setters. It has no
 * constructor with arguments, so unset strings stay null, unset ints 0 and success false until
 * set.
 */
package com.solnevio.rhsdk.bean;

/** The login result handed to the game. */
public class UToken {
	/**
	 * False by default, so a token that was never marked stays a failure.
	 */
	private boolean success;
	private String activeTime;
	private String createTime;
	private String suid;
	private String uid;
	private String udid;
	private String token;
	/**
	 * Plain ints with no values defined here; a token nobody filled reads 0 for both.
	 */
	private int openRealNameAuth;
	private int realNameAuthStatus;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getActiveTime() {
		return activeTime;
	}

	public void setActiveTime(String activeTime) {
		this.activeTime = activeTime;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSuid() {
		return suid;
	}

	public void setSuid(String suid) {
		this.suid = suid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUdid() {
		return udid;
	}

	public void setUdid(String udid) {
		this.udid = udid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public int getOpenRealNameAuth() {
		return openRealNameAuth;
	}

	public void setOpenRealNameAuth(int openRealNameAuth) {
		this.openRealNameAuth = openRealNameAuth;
	}

	public int getRealNameAuthStatus() {
		return realNameAuthStatus;
	}

	public void setRealNameAuthStatus(int realNameAuthStatus) {
		this.realNameAuthStatus = realNameAuthStatus;
	}
}
