package com.solnevio.sdk;

/** The current session and login form state, shared by the dialogs and tasks. */
public class Consts {
	/** The name the login in progress is for. */
	public static String LOGIN_USERNAME = "";
	public static boolean IS_REMEMBER_PASSWORD = false;
	/** The logged-in account; empty when logged out. */
	public static String CUR_USERNAME = "";
	public static String CUR_UID = "";
	public static String TOKEN = "";
	/** The device's OAID from the MSA identifier service. */
	public static String MSA_IMEI = "";
}
