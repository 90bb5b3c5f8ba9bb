package com.solnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.R;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.utils.AppCacheUtils;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InitTest extends SdkTestBase {

	private ImageView waitForSplash() {
		waitFor(() -> showing() != null && showing().getClass() == Dialog.class);
		return (ImageView) ((ViewGroup) showing().findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void initShowsSplashThenReportsOne() {
		startSdk("1001", true);
		ImageView splash = waitForSplash();
		assertEquals(R.drawable.pj_splash_default, shadowOf(splash.getDrawable()).getCreatedFromResId());
		assertFalse(results.contains("1"));
		waitFor(() -> results.contains("1"));
		assertNull(showing());
		assertFalse(Consts.MSA_IMEI.isEmpty());
		waitFor(() -> readStubFile("reports.log").contains("/stat/boot.do"));
		assertTrue(AppCacheUtils.get(activity).getString("configuration").contains("exitAdUrl"));
		assertEquals("https://gamesdk.example/pages/exitad.htm", UConfigs.ExitGame_Url);
		assertTrue(UConfigs.isFloatOpen);
		assertEquals(1, UConfigs.openAutoReg);
	}

	@Test
	public void initWithoutSplashShowsNone() {
		startSdk("1002", false);
		waitFor(() -> results.contains("1"));
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(UConfigs.isFloatOpen);
	}

	@Test
	public void refusedGameReportsTwoAndLoginBeforeInitStartsItAgain() {
		startSdk("9999", false);
		waitFor(() -> results.contains("2"));
		user.login();
		waitFor(() -> results.size() == 3);
		assertEquals(Arrays.asList("2", "2", "2"), results);
	}

	@Test
	public void loginDuringInitReportsTwoThenInitEnds() {
		startSdk("1002", false);
		user.login();
		assertEquals(Arrays.asList("2"), results);
		waitFor(() -> results.contains("1"));
	}

	@Test
	public void secondLaunchShowsDownloadedSplash() {
		startSdk("1001", true);
		waitForSplash();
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
		UConfigs.gifSplashByte = null;
		startSdk("1002", true);
		ImageView splash = waitForSplash();
		assertEquals(2, UConfigs.flashType);
		assertEquals('G', (char) UConfigs.gifSplashByte[0]);
		assertTrue(splash.getDrawable() == null
				|| shadowOf(splash.getDrawable()).getCreatedFromResId() != R.drawable.pj_splash_default);
		waitFor(() -> results.contains("1"));
	}
}
