package com.solnevio.sdk.utils;

/** The login form's field checks. */
public class FormVerifyUtils {
	/** A mainland mobile number: 11 digits starting with 1. */
	public static boolean checkMobile(String mobile) {
		return mobile != null && mobile.matches("1[0-9]{10}");
	}

	/** A user name of 6-15 characters. */
	public static boolean checkUserName(String userName) {
		return userName != null && userName.length() >= 6 && userName.length() <= 15;
	}

	/** A password of 6-30 characters. */
	public static boolean checkPassword(String password) {
		return password != null && password.length() >= 6 && password.length() <= 30;
	}
}
