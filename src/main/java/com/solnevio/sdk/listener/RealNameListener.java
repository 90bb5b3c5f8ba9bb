package com.solnevio.sdk.listener;

public interface RealNameListener {
	/** resCode is the account's real-name status, or -1 when it can't be had. */
	void onRealNameResult(int resCode, String msg);
}
