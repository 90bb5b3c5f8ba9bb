package com.solnevio.sdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimerUtils {
	/** Today as yyyyMMdd (no underscore, since it is stored after one). */
	public static String getToday() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}
}
