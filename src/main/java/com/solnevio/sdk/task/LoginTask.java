/*
 * Sends one signed login or register request and acts on the answer's code. start fills the
 * caller's map with the shared fields and sign, posts it, and sends the reply to loggedIn, a
 * follow-up dialog or fail. loggedIn stores the account and the session globals, tells the
 * listener, then starts the popup chain. fail shows a toast, clears a LoginDialog's password and
 * tells the listener.
 */
package com.solnevio.sdk.task;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.dialog.ChooseAccountDialog;
import com.solnevio.sdk.dialog.LoginDialog;
import com.solnevio.sdk.dialog.OverHalfYearDialog;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.utils.Utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts one login or register request and acts on the answer: code 1 logs the account in, 2 (phone
 * login, several accounts) opens ChooseAccountDialog, 3 (phone login, account unused for over half
 * a year) opens OverHalfYearDialog, anything else fails.
 */
public class LoginTask {
	private final Context mContext;
	private final String url;
	private final Map<String, String> params;
	private final LoginListener listener;
	/**
	 * May be null. It is dismissed on success, and on failure its password is cleared if it is a
	 * LoginDialog.
	 */
	private final Dialog dialog;

	public LoginTask(Context context, String url, Map<String, String> params, LoginListener listener, Dialog dialog) {
		this.mContext = context;
		this.url = url;
		this.params = params;
		this.listener = listener;
		this.dialog = dialog;
	}

	public void start() {
		// This mutates the caller's map, so the later read of "mobile" sees the same entries.
		Utils.setHttpPublicParams(params);
		HttpUtils.post(url, params, new HttpListener() {
			@Override
			public void onSuccess(JSONObject json, String msg) {
				String code = json.optString("code");
				JSONObject data = json.optJSONObject("data");
				// Data is checked before the code, so an answer without data fails even with code
				// 1.
				if (data == null) {
					fail(msg);
				} else if ("1".equals(code)) {
					loggedIn(data);
				} else if ("2".equals(code)) {
					new ChooseAccountDialog(mContext, params.get("mobile"), listener,
							Utils.toMapList(data.optJSONArray("list"))).show();
				} else if ("3".equals(code)) {
					new OverHalfYearDialog(mContext, data, listener).show();
				} else {
					fail(msg);
				}
			}

			@Override
			public void onFailure(String errorCode, String errorMsg) {
				fail(errorMsg);
			}
		});
	}

	private void loggedIn(JSONObject data) {
		UserBean user = new Gson().fromJson(data.optJSONObject("user").toString(), UserBean.class);
		Utils.saveUser(user.getUserName(), user.getToken());
		Consts.CUR_USERNAME = user.getUserName();
		Consts.CUR_UID = user.getUid();
		Consts.TOKEN = user.getToken();
		// A registration is recognised only by the URL being Api.REG.
		boolean register = Api.REG.equals(url);
		if (register && user.getUserName().equals(UConfigs.onekeyUserName)) {
			mContext.getSharedPreferences("oneKeyRegister", Context.MODE_PRIVATE).edit()
					.putBoolean("isRegister", true).apply();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		// The dialog is already gone by this point, and onRegister runs before onSuccess.
		if (listener != null) {
			if (register) {
				listener.onRegister(user);
			}
			listener.onSuccess(user);
		}
		UConfigs.popupList = data.optJSONArray("popupList");
		// doShowADDialog takes each popup it shows off this same array.
		Utils.doShowADDialog(UConfigs.popupList);
	}

	private void fail(String msg) {
		// A null or empty message gets the built-in text.
		Utils.showToast(TextUtils.isEmpty(msg) ? "登录失败" : msg);
		if (dialog instanceof LoginDialog) {
			((LoginDialog) dialog).cleanPassword();
		}
		if (listener != null) {
			listener.onFailure();
		}
	}
}
