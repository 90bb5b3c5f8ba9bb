/*
 * Drives a test Activity through SDK start-up under Robolectric and watches which dialog appears.
 * GameActivity hands RHSDK its parameters and itself as listener in onCreate, forwards each
 * lifecycle callback to RHSDK, and calls login on its SolneVioUser when a result code of 1
 * arrives. The run test builds the activity, then alternates advancing the paused main looper with
 * short real sleeps. It stops when a dialog whose class name ends in LoginDialog shows or a minute
 * of wall time passes.
 */
package com.solnevio.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.SolneVioUser;
import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UToken;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The example: a game's Activity under Robolectric that starts the SDK, prints every result it
 * gets and logs in once init reports 1. Run with `mvn -Pexample test`.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GameExample {

	public static class GameActivity extends Activity implements RHSDK.RHSDKListener {
		private SolneVioUser user;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// SDKParams holds every value as text, so a flag is the string "true", which
			// SDKParams.getBoolean reads as true; any other text or a missing key reads as false.
			SDKParams params = new SDKParams().put("PJ_AppID", "1001").put("PJ_AppKey", "key1001secret")
					.put("PJ_ShowSplash", "true").put("PJ_DEBUG_MODES", "true");
			RHSDK.getInstance().init(this, params, this);
			user = new SolneVioUser(this);
		}

		@Override
		protected void onResume() {
			super.onResume();
			RHSDK.getInstance().onResume();
		}

		@Override
		protected void onPause() {
			super.onPause();
			RHSDK.getInstance().onPause();
		}

		@Override
		protected void onRestart() {
			super.onRestart();
			RHSDK.getInstance().onRestart();
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			RHSDK.getInstance().onActivityResult(requestCode, resultCode, data);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			RHSDK.getInstance().onDestroy();
		}

		@Override
		public void onResult(int code, String msg) {
			System.out.println("GAME result " + code + ": " + msg);
			// Only code 1 starts a login; any other code is printed and nothing else happens.
			if (code == 1) {
				user.login();
			}
		}

		@Override
		public void onLoginResult(UToken token) {
			System.out.println("GAME login result: uid " + token.getUid() + ", token " + token.getToken());
		}

		@Override
		public void onLogout() {
			System.out.println("GAME logout");
		}

		@Override
		public void onRealNameResult(int code, String msg) {
			System.out.println("GAME real-name result " + code + ": " + msg);
		}

		@Override
		public void onSureQuit() {
			System.out.println("GAME quit");
		}

		@Override
		public void onCancelQuit() {
			System.out.println("GAME quit cancelled");
		}
	}

	@Test
	public void run() throws InterruptedException {
		Robolectric.buildActivity(GameActivity.class).setup();
		String showing = null;
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			// In PAUSED mode queued main-thread work runs only when the looper is idled; each pass
			// advances the fake clock 100 ms, so a task posted 2000 ms ahead runs after about 20
			// passes.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Dialog dialog = ShadowDialog.getLatestDialog();
			String name = dialog != null && dialog.isShowing() ? dialog.getClass().getSimpleName() : null;
			if (name != null && !name.equals(showing)) {
				showing = name;
				System.out.println("GAME dialog showing: " + name);
				// AutoLoginDialog also ends with this suffix, so either login path stops the loop.
				if (name.endsWith("LoginDialog")) {
					return;
				}
			}
			// HTTP calls run on real background threads, so this real sleep gives them time to
			// finish and post back.
			Thread.sleep(10);
		}
	}
}
