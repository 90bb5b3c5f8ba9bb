/*
 * Endpoint constants used as the url of HttpUtils.post: game init and configuration sit on one
 * host, while login, register, token check, TelLOGIN, real-name, role upload and payment sit on
 * another.
 */
package com.solnevio.sdk.http;

/** The platform's URLs. */
public class Api {
	/**
	 * Handed to GifSplashTask in PJSDK.initialize rather than posted directly there.
	 */
	public static final String INIT = "https://gamesdk.example/api2/game/init.do";
	public static final String CONFIGURATION = "https://gamesdk.example/api2/game/configuration.do";
	public static final String LOGIN = "https://api.sdk.example/api2/user/login.do";
	public static final String REG = "https://api.sdk.example/api2/user/register.do";
	public static final String TOKEN_VERIFY = "https://api.sdk.example/api2/user/tokenVerify.do";
	public static final String TelLOGIN = "https://api.sdk.example/api2/user/telLogin.do";
	public static final String REAL_NAME = "https://api.sdk.example/api2/user/realName.do";
	public static final String UPLOAD_ROLE = "https://api.sdk.example/api2/role/upload.do";
	public static final String PAY = "https://api.sdk.example/api2/pay/order.do";
}
