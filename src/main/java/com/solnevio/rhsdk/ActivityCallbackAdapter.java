package com.solnevio.rhsdk;

import android.content.Intent;

/**
 * Lifecycle hooks RHSDK calls as the game's Activity forwards them; subclasses override what they
 * need.
 */
public class ActivityCallbackAdapter {
	public void onResume() {
	}

	public void onPause() {
	}

	public void onRestart() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy() {
	}
}
