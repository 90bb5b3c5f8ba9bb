/*
 * Callbacks for confirming or cancelling leaving the game.
 */
package com.solnevio.sdk.listener;

public interface ExitGameListener {
	void onSure();

	void onCancel();
}
