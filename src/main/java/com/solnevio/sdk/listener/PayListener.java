/*
 * Payment outcome callbacks; success carries the type of payment used.
 */
package com.solnevio.sdk.listener;

public interface PayListener {
	void onPaySuccess(String payType);

	void onPayFailure();

	void onPayCancel();
}
