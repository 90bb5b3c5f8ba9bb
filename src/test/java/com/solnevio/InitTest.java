/*
 * Robolectric tests of start-up: the splash dialog, the init result, the cached configuration and
 * the UConfigs values it sets. They also cover how the splash image or GIF named by the init
 * answer is downloaded, recorded in the "splash" preferences and shown on the next launch.
 * splashAnswer feeds GifSplashTask's onPostExecute hand-made answers to check the ones the splash
 * cache can't use. Each of these must still end the splash step.
 */
package com.solnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.R;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.listener.GifSplashListener;
import com.solnevio.sdk.task.GifSplashTask;
import com.solnevio.sdk.utils.AppCacheUtils;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

public class InitTest extends SdkTestBase {

	private ImageView waitForSplash() {
		// The splash is matched by its exact class Dialog, so the SDK's Dialog subclasses don't
		// count. Its image is the first child of the content view.
		waitFor(() -> showing() != null && showing().getClass() == Dialog.class);
		return (ImageView) ((ViewGroup) showing().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void initShowsSplashThenReportsOne() {
		startSdk("1001", true);
		ImageView splash = waitForSplash();
		assertEquals(R.drawable.pj_splash_default, shadowOf(splash.getDrawable()).getCreatedFromResId());
		// Nothing is reported while the splash is up, and once 1 arrives no dialog is left.
		assertFalse(results.contains("1"));
		waitFor(() -> results.contains("1"));
		assertNull(showing());
		// Init fills MSA_IMEI, the OAID fallback that Utils.getIMEI returns.
		assertFalse(Consts.MSA_IMEI.isEmpty());
		waitFor(() -> readStubFile("reports.log").contains("/stat/boot.do"));
		// The configuration answer is cached as text through AppCacheUtils.
		assertTrue(AppCacheUtils.get(activity).getString("configuration").contains("exitAdUrl"));
		assertEquals("https://gamesdk.example/pages/exitad.htm", UConfigs.ExitGame_Url);
		assertTrue(UConfigs.isFloatOpen);
		assertEquals(1, UConfigs.openAutoReg);
	}

	@Test
	public void initWithoutSplashShowsNone() {
		// With false, no splash is shown, and game 1002's configuration keeps the floating view
		// off.
		startSdk("1002", false);
		waitFor(() -> results.contains("1"));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(UConfigs.isFloatOpen);
	}

	@Test
	public void refusedGameReportsTwoAndLoginBeforeInitStartsItAgain() {
		startSdk("9999", false);
		waitFor(() -> results.contains("2"));
		// A login after a refused init brings the list to three entries, all of them 2.
		user.login();
		waitFor(() -> results.size() == 3);
		assertEquals(Arrays.asList("2", "2", "2"), results);
	}

	@Test
	public void loginDuringInitReportsTwoThenInitEnds() {
		startSdk("1002", false);
		// Called before init ends, login reports 2 at once, without any wait.
		user.login();
		assertEquals(Arrays.asList("2"), results);
		waitFor(() -> results.contains("1"));
	}

	@Test
	public void secondLaunchShowsDownloadedSplash() {
		startSdk("1001", true);
		waitForSplash();
		// The first launch stores the name of the downloaded splash; the second launch then shows
		// that very bitmap from UConfigs.
		waitFor(() -> "spring01".equals(activity.getSharedPreferences("splash", Context.MODE_PRIVATE)
				.getString("splashFileName", "")));
		waitFor(() -> results.contains("1"));
		results.clear();
		startSdk("1001", true);
		ImageView splash = waitForSplash();
		assertSame(UConfigs.pngSplashBitmap, ((BitmapDrawable) splash.getDrawable()).getBitmap());
		waitFor(() -> results.contains("1"));
	}

	@Test
	public void newSplashFileNameShowsDefaultAndDownloadsTheNewOne() {
		// A stored name unlike the answer's, plus an empty cached image. The default splash shows
		// while the new file is downloaded and recorded.
		activity.getSharedPreferences("splash", Context.MODE_PRIVATE).edit().putString("splashFileName", "autumn01")
				.putString("pngSplashBitmap", "").apply();
		startSdk("1001", true);
		ImageView splash = waitForSplash();
		assertEquals(R.drawable.pj_splash_default, shadowOf(splash.getDrawable()).getCreatedFromResId());
		waitFor(() -> "spring01".equals(activity.getSharedPreferences("splash", Context.MODE_PRIVATE)
				.getString("splashFileName", "")));
		assertFalse(activity.getSharedPreferences("splash", Context.MODE_PRIVATE).getString("pngSplashBitmap", "")
				.isEmpty());
	}

	@Test
	public void secondLaunchOfGifGameUsesDownloadedGif() {
		startSdk("1002", true);
		waitForSplash();
		waitFor(() -> "snow01".equals(activity.getSharedPreferences("splash", Context.MODE_PRIVATE)
				.getString("splashFileName", "")));
		waitFor(() -> results.contains("1"));
		// Cleared so that the second launch must load the GIF again. Its first byte 'G' is the
		// start of the GIF signature.
		UConfigs.gifSplashByte = null;
		startSdk("1002", true);
		ImageView splash = waitForSplash();
		assertEquals(2, UConfigs.flashType);
		assertEquals('G', (char) UConfigs.gifSplashByte[0]);
		// The image is either not drawn yet or not the default splash.
		assertTrue(splash.getDrawable() == null
				|| shadowOf(splash.getDrawable()).getCreatedFromResId() != R.drawable.pj_splash_default);
		waitFor(() -> results.contains("1"));
	}

	/** GifSplashTask's handling of an init answer: what it told its listener, and " common" for the default splash. */
	private String splashAnswer(String cachedName, String data) throws Exception {
		SharedPreferences sp = activity.getSharedPreferences("splash", Context.MODE_PRIVATE);
		// Resets the flag so that the " common" suffix reflects only this answer.
		sp.edit().putString("splashFileName", cachedName).putBoolean("isShowCommonSplash", false).apply();
		List<String> told = new ArrayList<>();
		GifSplashTask task = new GifSplashTask(activity, Api.INIT, new GifSplashListener() {
			@Override
			public void onSuccess() {
				told.add("success");
			}

			@Override
			public void onFailure(String msg) {
				told.add("failure");
			}
		});
		// Reached by reflection to run the answer handling directly, without a request.
		Method onPostExecute = GifSplashTask.class.getDeclaredMethod("onPostExecute", String.class);
		onPostExecute.setAccessible(true);
		onPostExecute.invoke(task, "{\"code\":\"1\",\"msg\":\"成功\",\"data\":" + data + "}");
		// Joins every thread whose class name starts with GifSplashTask's, which takes in its
		// nested classes. This makes downloads finish before the preferences are read.
		for (Thread download : Thread.getAllStackTraces().keySet()) {
			if (download.getClass().getName().startsWith(GifSplashTask.class.getName())) {
				download.join();
			}
		}
		return String.join(",", told) + (sp.getBoolean("isShowCommonSplash", false) ? " common" : "");
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void initAnswersTheSplashCacheCannotUseStillEndTheSplashStep() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
		// Collects exceptions from any thread instead of crashing, so a background download
		// failure shows in the final check.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			// Data that isn't an object fails the step.
			assertEquals("failure", splashAnswer("", "\"not json\""));
			// flashType 3, a URL without a file extension and a page URL each report success but
			// fall back to the default splash.
			assertEquals("success common", splashAnswer("spring01",
					"{\"flashType\":3,\"flashUrl\":\"https://gamesdk.example/splash/spring01.png\"}"));
			assertEquals("success common", splashAnswer("spring01",
					"{\"flashType\":1,\"flashUrl\":\"https://gamesdk.example/splash/summer01\"}"));
			assertEquals("success common", splashAnswer("",
					"{\"flashType\":1,\"flashUrl\":\"https://gamesdk.example/pages/summer02.htm\"}"));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(old);
		}
		assertEquals("[]", crashes.toString());
		// The last answer, which starts from no name, leaves none stored.
		assertEquals("", activity.getSharedPreferences("splash", Context.MODE_PRIVATE).getString("splashFileName", ""));
	}
}
