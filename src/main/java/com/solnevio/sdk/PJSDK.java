/*
 * Static entry of the channel SDK; the game's Activity, ids and listeners sit in static fields
 * that the other methods read. initialize posts for the configuration and, whether or not an
 * answer arrives, starts GifSplashTask from that request's onFinish. A successful GifSplashTask
 * leads to the splash or straight to MSATask, and a failed one goes to the init listener.
 * Afterwards doLogin opens AutoLoginDialog or LoginDialog, and doPay, uploadPlayInfo and
 * doReportRealNameInfo post with the session uid and token from Consts. initialize must run first,
 * because sContext backs the dialogs, preferences and getters.
 */
package com.solnevio.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.github.kevinsawicki.http.HttpRequest;
import com.google.gson.Gson;
import com.solnevio.sdk.bean.ConfigurationBean;
import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.AutoLoginDialog;
import com.solnevio.sdk.dialog.ExitGameDialog;
import com.solnevio.sdk.dialog.LoginDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.ExitGameListener;
import com.solnevio.sdk.listener.GifSplashListener;
import com.solnevio.sdk.listener.InitListener;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.LogoutListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.listener.UploadPlayInfoListener;
import com.solnevio.sdk.task.GifSplashTask;
import com.solnevio.sdk.task.MSATask;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The channel SDK's entry. Init runs: the game's configuration, GifSplashTask (game settings and
 * the splash), the splash when asked for, MSATask (OAID and boot stats), then openGame.
 */
public class PJSDK {
	private static final long SPLASH_MILLIS = 2000;
	private static Activity sContext;
	private static int sAppId;
	private static String sAppKey;
	private static boolean sShowSplash;
	private static InitListener sInitListener;
	private static LogoutListener sLogoutListener;
	private static ImageView sFloatingView;

	/**
	 * Stores its arguments before any request so the callbacks and getters can read them; a second
	 * call replaces them all.
	 */
	public static void initialize(final Activity context, int appId, String appKey, boolean showSplash,
			InitListener initListener) {
		sContext = context;
		sAppId = appId;
		sAppKey = appKey;
		sShowSplash = showSplash;
		sInitListener = initListener;
		Map<String, String> params = new HashMap<String, String>();
		Utils.setHttpPublicParams(params);
		HttpUtils.post(Api.CONFIGURATION, params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				// A parseable answer whose code is not "1" changes nothing here.
				if ("1".equals(json.optString("code"))) {
					setConfiguration(json.toString());
				}
			}

			@Override
			public void onFinish() {
				// onFinish runs after success and failure alike, so the init step goes ahead even
				// when the configuration request fails.
				new GifSplashTask(context, Api.INIT, new GifSplashListener() {
					@Override
					public void onSuccess() {
						if (sShowSplash) {
							showSplash();
						} else {
							new MSATask().execute();
						}
					}

					@Override
					public void onFailure(String msg) {
						// A failed init step goes straight to the game; neither the splash nor
						// MSATask runs.
						sInitListener.onFailure(msg);
					}
				}).execute();
			}
		});
	}

	/** Keeps the configuration for later launches and applies it: exit ad, floating view. */
	private static void setConfiguration(String configText) {
		AppCacheUtils.get(sContext).put("configuration", configText);
		ConfigurationBean config = new Gson().fromJson(configText, ConfigurationResponse.class).getData();
		UConfigs.ExitGame_ADImageUrl = config.exitAdImg;
		UConfigs.ExitGame_Url = config.exitAdUrl;
		UConfigs.isFloatOpen = config.floatOpen == 1;
		// Cleared before the new download starts, so an exit dialog opened meanwhile gets null
		// rather than the previous ad image.
		UConfigs.exitADBitmap = null;
		if (!TextUtils.isEmpty(config.exitAdImg)) {
			final String imageUrl = config.exitAdImg;
			// Downloaded on its own thread; a failed download only prints the stack trace and
			// leaves the bitmap null.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						UConfigs.exitADBitmap = BitmapFactory.decodeStream(HttpRequest.get(imageUrl).stream());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/** The cached custom splash unless "isShowCommonSplash", else the default one; then MSATask. */
	private static void showSplash() {
		final Dialog splash = new Dialog(sContext, android.R.style.Theme_NoTitleBar_Fullscreen);
		ImageView image = new ImageView(sContext);
		image.setScaleType(ImageView.ScaleType.CENTER_CROP);
		SharedPreferences sp = sContext.getSharedPreferences("splash", Context.MODE_PRIVATE);
		// Defaults to true, so until something stores false the default drawable is shown.
		boolean common = sp.getBoolean("isShowCommonSplash", true);
		// flashType 1 uses the decoded PNG and 2 the GIF bytes through Glide; either type without
		// its data, or any other type, falls back to the default drawable.
		if (!common && UConfigs.flashType == 1 && UConfigs.pngSplashBitmap != null) {
			image.setImageBitmap(UConfigs.pngSplashBitmap);
		} else if (!common && UConfigs.flashType == 2 && UConfigs.gifSplashByte != null) {
			Glide.with(sContext).load(UConfigs.gifSplashByte).asGif().into(image);
		} else {
			image.setImageResource(ResourceUtils.getDrawableId(sContext, "pj_splash_default"));
		}
		splash.setContentView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		splash.show();
		// Dismissal and MSATask run together on the main looper 2000 ms after show, so MSATask
		// only starts once the splash has been up that long.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				splash.dismiss();
				new MSATask().execute();
			}
		}, SPLASH_MILLIS);
	}

	/** Ends init: the game may now log in. */
	public static void openGame() {
		// Posting puts the init listener on the main thread whichever thread ends init.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				sInitListener.onSuccess("初始化成功");
			}
		});
	}

	/**
	 * Auto login by token when the server allows it and the last account has one; otherwise the
	 * login dialog, on its one-key tab for a first login when the server allows one-key register.
	 */
	public static void doLogin(LoginListener listener) {
		List<String> history = Utils.getUserNameList();
		// Example: two saved names with autoLogin 1 but no token for the first fall through to
		// LoginDialog with its one-key flag false, since history is not empty.
		if (!history.isEmpty() && UConfigs.autoLogin == 1
				&& !TextUtils.isEmpty(Utils.getTokenByUserName(history.get(0)))) {
			UConfigs.userName = history.get(0);
			new AutoLoginDialog(sContext, listener).show();
			return;
		}
		if (history.isEmpty()) {
			// Only a first login prepares the one-key account, so its name and password exist in
			// UConfigs before the dialog opens.
			prepareOneKeyAccount();
		}
		UConfigs.isShowLogin = true;
		// Example: no saved names and openAutoReg 1 open the one-key tab; openAutoReg 0 opens the
		// plain form even though a one-key account was prepared.
		new LoginDialog(sContext, history.isEmpty() && UConfigs.openAutoReg == 1, listener).show();
	}

	/** The one-key account: generated once, kept until registered. */
	private static void prepareOneKeyAccount() {
		SharedPreferences sp = sContext.getSharedPreferences("oneKeyRegister", Context.MODE_PRIVATE);
		// An empty stored name is the only trigger, so the same generated account is offered on
		// every first login until the preference is cleared.
		if (TextUtils.isEmpty(sp.getString("userName", ""))) {
			sp.edit().putString("userName", "pj" + randomText(8)).putString("password", randomText(8))
					.putBoolean("isRandomAccount", true).apply();
		}
		// apply updates the in-memory preferences at once, so these reads see the values just
		// written even before they reach disk.
		UConfigs.onekeyUserName = sp.getString("userName", "");
		UConfigs.onekeyPassword = sp.getString("password", "");
	}

	private static String randomText(int length) {
		// 32 characters: the lower-case letters without l and o, and the digits 2 to 9; a
		// generated name is "pj" plus 8 of them, 10 characters in all.
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		SecureRandom random = new SecureRandom();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < length; i++) {
			text.append(chars.charAt(random.nextInt(chars.length())));
		}
		return text.toString();
	}

	public static void setLogoutListener(LogoutListener listener) {
		sLogoutListener = listener;
	}

	public static void doLogout() {
		// The session is cleared before the listener runs, so the listener already sees the
		// logged-out state; LOGIN_USERNAME and IS_REMEMBER_PASSWORD are left as they are.
		Consts.CUR_USERNAME = "";
		Consts.CUR_UID = "";
		Consts.TOKEN = "";
		if (sLogoutListener != null) {
			sLogoutListener.onLogout();
		}
	}

	/** Places the order for the logged-in account; only a paid order is a success. */
	public static void doPay(String productName, float price, String remark, String orderId, String roleId,
			String roleName, String serverId, String serverName, final PayListener listener) {
		// Starts from a fresh map holding uid and token; when logged out these are the empty
		// strings Consts starts with.
		Map<String, String> params = sessionParams();
		params.put("productName", productName);
		// String.valueOf gives the float's text form, so a price of 6 is sent as "6.0".
		params.put("price", String.valueOf(price));
		params.put("remark", remark);
		params.put("orderId", orderId);
		params.put("roleId", roleId);
		params.put("roleName", roleName);
		params.put("serverId", serverId);
		params.put("serverName", serverName);
		Utils.setHttpPublicParams(params);
		HttpUtils.post(Api.PAY, params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				JSONObject data = json.optJSONObject("data");
				// Any status other than "paid", or no data object, shows the server's msg as a
				// toast and reports failure.
				if (data != null && "paid".equals(data.optString("status"))) {
					listener.onPaySuccess(data.optString("payType"));
				} else {
					Utils.showToast(msg);
					listener.onPayFailure();
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				listener.onPayFailure();
			}
		});
	}

	public static void uploadPlayInfo(RoleInfo roleInfo, final UploadPlayInfoListener listener) {
		Map<String, String> params = sessionParams();
		params.put("roleId", roleInfo.getRoleId());
		params.put("roleName", roleInfo.getRoleName());
		// Level and money are ints turned into text, so level 12 is sent as "12".
		params.put("roleLevel", roleInfo.getRoleLevel() + "");
		params.put("serverId", roleInfo.getServerId());
		params.put("serverName", roleInfo.getServerName());
		params.put("money", roleInfo.getMoney() + "");
		Utils.setHttpPublicParams(params);
		HttpUtils.post(Api.UPLOAD_ROLE, params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				if ("1".equals(json.optString("code"))) {
					listener.onSuccess(msg);
				} else {
					listener.onFailure(msg);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				listener.onFailure(errorMsg);
			}
		});
	}

	/** The account's real-name status from the server, -1 when it can't be had. */
	public static void doReportRealNameInfo(final RealNameListener listener) {
		Map<String, String> params = sessionParams();
		Utils.setHttpPublicParams(params);
		HttpUtils.post(Api.REAL_NAME, params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				JSONObject data = json.optJSONObject("data");
				boolean ok = "1".equals(json.optString("code")) && data != null;
				// Example: code "1" with data {"status":2} gives 2; code "1" with a data object
				// lacking status, or any other code, gives -1.
				listener.onRealNameResult(ok ? data.optInt("status", -1) : -1, msg);
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				listener.onRealNameResult(-1, errorMsg);
			}
		});
	}

	private static Map<String, String> sessionParams() {
		// A new map per call, so each request may add its own fields without touching another's.
		Map<String, String> params = new HashMap<String, String>();
		params.put("uid", Consts.CUR_UID);
		params.put("token", Consts.TOKEN);
		return params;
	}

	public static void doExitGame(ExitGameListener listener) {
		// Passes whatever exit bitmap is loaded at this moment, null while the download is running
		// or after it failed.
		new ExitGameDialog(sContext, listener, UConfigs.exitADBitmap).show();
	}

	/** Shows the floating view over the game's activity while the configuration turns it on. */
	public static void showFloatingView() {
		if (sContext == null || !UConfigs.isFloatOpen) {
			return;
		}
		// A view built for an earlier activity is replaced with one for the current activity's
		// window; for the same activity the existing view is reused.
		if (sFloatingView == null || sFloatingView.getContext() != sContext) {
			sFloatingView = new ImageView(sContext);
			sFloatingView.setImageResource(ResourceUtils.getDrawableId(sContext, "pj_float_icon"));
			((ViewGroup) sContext.getWindow().getDecorView()).addView(sFloatingView, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
					Gravity.START | Gravity.CENTER_VERTICAL));
		}
		sFloatingView.setVisibility(View.VISIBLE);
	}

	public static void hideFloatingView() {
		if (sFloatingView != null) {
			sFloatingView.setVisibility(View.GONE);
		}
	}

	/** Nothing of the SDK's own waits on a restart. */
	public static void onRestart() {
	}

	/** No part of the SDK starts an activity for a result. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public static void onDestroy() {
		// Detaching and dropping the reference makes the next showFloatingView build a new view.
		if (sFloatingView != null && sFloatingView.getParent() != null) {
			((ViewGroup) sFloatingView.getParent()).removeView(sFloatingView);
		}
		sFloatingView = null;
	}

	public static Activity getContext() {
		return sContext;
	}

	public static int getAppId() {
		return sAppId;
	}

	public static String getAppKey() {
		return sAppKey;
	}

	public static String getChannel() {
		return Utils.getChannelFromManifest(sContext);
	}

	/** The channel id from the manifest's meta-data PJ_CHANNEL_ID, 0 without one. */
	public static int getChannelId() {
		Object channelId = Utils.getMetaData(sContext, "PJ_CHANNEL_ID");
		// Only an Integer value counts; a missing key or a value of another type, such as text,
		// gives 0.
		return channelId instanceof Integer ? (Integer) channelId : 0;
	}

	public static String getUDID() {
		return Utils.getDeviceId(sContext);
	}

	public static String getAppVersion() {
		try {
			String version = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
			return version == null ? "" : version;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMEI() {
		return Utils.getIMEI(sContext);
	}

	public static String getMAC() {
		return Utils.getMac(sContext);
	}
}
