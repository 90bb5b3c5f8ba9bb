/*
 * Robolectric tests of the login dialogs: account, register, one-key and phone-code login, the
 * account history and stored tokens, and auto-login. They also cover the choose-account and
 * half-year dialogs that LoginTask opens for codes 2 and 3, and the web pages linked from the
 * form. Tests fill and tap views by resource name through the base class's helpers. They read
 * toasts, the results and messages lists and stored preferences to check each outcome. The form
 * rules seen here match FormVerifyUtils: names of 6-15 characters, passwords of 6-30, and mobiles
 * of 11 digits starting with 1.
 */
package com.solnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.AutoLoginDialog;
import com.solnevio.sdk.dialog.ChooseAccountDialog;
import com.solnevio.sdk.dialog.LoginDialog;
import com.solnevio.sdk.dialog.OverHalfYearDialog;
import com.solnevio.sdk.dialog.QuickRegisterSuccessDialog;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.File;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends SdkTestBase {

	/**
	 * Starts the game, asks for login and returns the LoginDialog that opens.
	 */
	private LoginDialog openLoginDialog(String gameId) {
		initGame(gameId);
		user.login();
		return waitForDialog(LoginDialog.class);
	}

	private static String text(android.app.Dialog dialog, String name) {
		return ((TextView) view(dialog, name)).getText().toString();
	}

	/**
	 * Polls for the toast, since showToast posts it to the main looper and many toasts follow a
	 * request.
	 */
	private void submitAndExpectToast(LoginDialog dialog, String entry, String toast) {
		click(dialog, entry);
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void accountLoginReportsUserNameAndToken() {
		login("1002", "tester01", "pass1234");
		assertTrue(messages.contains("tester01"));
		// The token arrives after the login message, hence the wait.
		waitFor(() -> token != null);
		assertFalse(token.getToken().isEmpty());
		assertTrue(token.isSuccess());
	}

	@Test
	public void loginFormChecksFieldsInOrderThenRefusesWrongPassword() {
		LoginDialog dialog = openLoginDialog("1002");
		// The checks run in order: user name length, password length, agreement box, then the
		// server.
		setText(dialog, "pj_main_login_username", "abc");
		submitAndExpectToast(dialog, "pj_main_login_entry", "请输入6-15位用户名");
		setText(dialog, "pj_main_login_username", "tester01");
		setText(dialog, "pj_main_login_password", "123");
		submitAndExpectToast(dialog, "pj_main_login_entry", "请输入6-30位密码");
		setText(dialog, "pj_main_login_password", "wrongpass");
		submitAndExpectToast(dialog, "pj_main_login_entry", "必须接受用户服务协议");
		((CheckBox) view(dialog, "pj_main_login_agreement")).setChecked(true);
		submitAndExpectToast(dialog, "pj_main_login_entry", "密码错误");
		waitFor(() -> results.contains("5"));
		// LoginTask.fail clears a LoginDialog's password and leaves the dialog open.
		assertEquals("", text(dialog, "pj_main_login_password"));
		assertTrue(dialog.isShowing());
		assertFalse(results.contains("4"));
	}

	@Test
	public void historyPrefillsLastAccountAndLogsInByToken() {
		login("1002", "tester01", "pass1234");
		results.clear();
		user.login();
		LoginDialog dialog = waitForDialog(LoginDialog.class);
		assertEquals("tester01", text(dialog, "pj_main_login_username"));
		// The last account is filled in with a placeholder password, and submitting it logs in
		// with the stored token.
		assertEquals("PJSDKPWD", text(dialog, "pj_main_login_password"));
		ListView history = view(dialog, "pj_main_login_userlist");
		click(dialog, "pj_main_login_expand");
		assertEquals(View.VISIBLE, history.getVisibility());
		// One row, since saveUser keeps each name once, with the latest first.
		assertEquals(1, history.getCount());
		click(dialog, "pj_main_login_entry");
		waitFor(() -> results.contains("4"));
	}

	@Test
	public void unknownStoredTokenIsRefused() {
		initGame("1002");
		// Puts tester01 first with a token the server doesn't know, shown with the same
		// placeholder.
		Utils.saveUser("tester01", "not-a-token");
		user.login();
		LoginDialog dialog = waitForDialog(LoginDialog.class);
		assertEquals("PJSDKPWD", text(dialog, "pj_main_login_password"));
		((CheckBox) view(dialog, "pj_main_login_agreement")).setChecked(true);
		submitAndExpectToast(dialog, "pj_main_login_entry", "token无效");
		waitFor(() -> results.contains("5"));
		assertEquals("", text(dialog, "pj_main_login_password"));
	}

	@Test
	public void registerTabChecksRulesThenRegisters() {
		// Game 1003 shows the register tab.
		LoginDialog dialog = openLoginDialog("1003");
		assertEquals(View.VISIBLE, view(dialog, "pj_main_title_register").getVisibility());
		// Each row is a name, a password and the expected toast, in the order the register checks
		// run.
		String[][] refused = { { "abc", "pass1234", "请输入6-15位用户名" }, { "bad name!", "pass1234", "账号包含不合法字符" },
				{ "goodname1", "12345", "请输入6-30位密码" }, { "goodname1", "pass#1234", "密码不能包含特殊字符" },
				{ "goodname1", "pass1234", "必须接受用户服务协议" } };
		for (String[] form : refused) {
			setText(dialog, "pj_main_regist_username", form[0]);
			setText(dialog, "pj_main_regist_password", form[1]);
			submitAndExpectToast(dialog, "pj_main_regist_entry", form[2]);
		}
		// A random six-digit suffix makes a fresh name, and the password field still holds
		// pass1234 from the last row.
		String name = "reg" + (100000 + new Random().nextInt(900000));
		setText(dialog, "pj_main_regist_username", name);
		((CheckBox) view(dialog, "pj_main_regist_agreement")).setChecked(true);
		click(dialog, "pj_main_regist_entry");
		waitFor(() -> results.contains("4"));
		assertTrue(messages.contains(name));
	}

	@Test
	public void oneKeyRegisterShowsAccountThenRegistersAfterCountdown() {
		LoginDialog dialog = openLoginDialog("1001");
		// Game 1001 offers one-key register with a generated name and password.
		waitFor(() -> view(dialog, "pj_main_onekey_layout").getVisibility() == View.VISIBLE);
		String name = text(dialog, "pj_main_onekey_regist_username");
		assertTrue(FormVerifyUtils.checkUserName(name) && name.matches("[A-Za-z0-9]+"));
		assertTrue(FormVerifyUtils.checkPassword(text(dialog, "pj_main_onekey_regist_password")));
		((CheckBox) view(dialog, "pj_main_onekey_regist_agreement")).setChecked(true);
		click(dialog, "pj_main_onekey_regist_entry");
		QuickRegisterSuccessDialog success = waitForDialog(QuickRegisterSuccessDialog.class);
		assertEquals(name, text(success, "pj_quick_regist_username"));
		waitFor(() -> results.contains("4"));
		assertTrue(messages.contains(name));
		// Registration saves an image of the account to external storage. It also sets the
		// oneKeyRegister flag, which LoginTask sets only for Api.REG with the one-key name.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "solnevio/PJ_Account_OneKey.png").exists());
		assertTrue(activity.getSharedPreferences("oneKeyRegister", Context.MODE_PRIVATE).getBoolean("isRegister", false));
	}

	@Test
	public void firstLoginTabSubmitOfOneKeyAccountRegistersIt() {
		LoginDialog dialog = openLoginDialog("1001");
		// The one-key name is also prefilled on the login tab, and submitting it there registers
		// the account.
		String name = UConfigs.onekeyUserName;
		assertEquals(name, text(dialog, "pj_main_login_username"));
		((CheckBox) view(dialog, "pj_main_login_agreement")).setChecked(true);
		click(dialog, "pj_main_login_entry");
		waitFor(() -> results.contains("4"));
		assertTrue(messages.contains(name));
	}

	private void phoneLogin(LoginDialog dialog, String mobile) {
		setText(dialog, "pj_main_tellogin_username", mobile);
		// Deleting the stub's code file first means the code read below belongs to this request.
		new File(STUB_OUT.toFile(), "sms/" + mobile + ".txt").delete();
		submitAndExpectToast(dialog, "pj_main_getcode", "短信发送成功");
		// The button now counts down to a resend.
		assertTrue(text(dialog, "pj_main_getcode").endsWith("秒后重发"));
		setText(dialog, "pj_main_input_telcode", readStubFile("sms/" + mobile + ".txt"));
		((CheckBox) view(dialog, "pj_main_tel_agreement")).setChecked(true);
		click(dialog, "pj_main_tellogin_entry");
	}

	@Test
	public void phoneLoginWithSmsCode() {
		LoginDialog dialog = openLoginDialog("1002");
		click(dialog, "pj_main_title_tel_login");
		phoneLogin(dialog, "13800000001");
		waitFor(() -> results.contains("4"));
		assertTrue(messages.contains("tester01"));
	}

	@Test
	public void phoneLoginRefusesWrongCode() {
		LoginDialog dialog = openLoginDialog("1002");
		// Ten digits, so checkMobile's 11-digit rule refuses it before any request.
		setText(dialog, "pj_main_tellogin_username", "1380000000");
		submitAndExpectToast(dialog, "pj_main_getcode", "格式有误，请输入正确的手机号");
		setText(dialog, "pj_main_tellogin_username", "13800000001");
		// With no code typed, the submit stops at the code check.
		submitAndExpectToast(dialog, "pj_main_tellogin_entry", "请输入短信验证码");
		setText(dialog, "pj_main_input_telcode", "000000x");
		((CheckBox) view(dialog, "pj_main_tel_agreement")).setChecked(true);
		submitAndExpectToast(dialog, "pj_main_tellogin_entry", "验证码错误");
		waitFor(() -> results.contains("5"));
	}

	@Test
	public void phoneWithSeveralAccountsOpensChooseAccount() {
		// 13800000003 has two accounts, so the answer's code 2 opens ChooseAccountDialog with
		// both.
		phoneLogin(openLoginDialog("1002"), "13800000003");
		ChooseAccountDialog choose = waitForDialog(ChooseAccountDialog.class);
		ListView list = view(choose, "pj_dialog_manyaccounts_list");
		assertEquals(2, list.getCount());
		// Picks the second row; that row's userName must be the one logged in.
		list.performItemClick(null, 1, 1);
		String picked = (String) ((java.util.Map<?, ?>) list.getItemAtPosition(1)).get("userName");
		click(choose, "pj_dialog_manyaccounts_entry");
		waitFor(() -> results.contains("4"));
		assertTrue(messages.contains(picked));
	}

	@Test
	public void phoneUnusedForHalfYearAsksPassword() {
		// 13800000002 answers code 3, so OverHalfYearDialog asks for the password before logging
		// in as oldie001.
		phoneLogin(openLoginDialog("1001"), "13800000002");
		OverHalfYearDialog dialog = waitForDialog(OverHalfYearDialog.class);
		assertEquals("欢迎回来", text(dialog, "pj_main_title_text"));
		setText(dialog, "pj_overhalfyear_login_password", "oldpass1");
		click(dialog, "pj_bindtel_overhalfyear_tellogin_entry");
		waitFor(() -> results.contains("4"));
		assertTrue(messages.contains("oldie001"));
	}

	@Test
	public void autoLoginByTokenAfterTwoSeconds() {
		login("1001", "tester01", "pass1234");
		results.clear();
		// With a stored account in game 1001, login shows AutoLoginDialog instead of the form.
		user.login();
		AutoLoginDialog dialog = waitForDialog(AutoLoginDialog.class);
		assertEquals("tester01", text(dialog, "pj_sdk_tv_fastUserName"));
		waitFor(() -> results.contains("4"));
	}

	@Test
	public void changeAccountOpensLoginDialogInstead() {
		login("1001", "tester01", "pass1234");
		results.clear();
		user.login();
		AutoLoginDialog dialog = waitForDialog(AutoLoginDialog.class);
		click(dialog, "pj_autologin_changebtn");
		LoginDialog loginDialog = waitForDialog(LoginDialog.class);
		// Idling past the auto-login delay shows that changing account cancelled it: the form
		// stays open and nothing is reported.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		assertTrue(loginDialog.isShowing());
		assertTrue(results.isEmpty());
	}

	@Test
	public void agreementAndForgotPasswordOpenWebPage() {
		LoginDialog dialog = openLoginDialog("1002");
		click(dialog, "pj_main_login_protect");
		Intent agreement = shadowOf(activity).getNextStartedActivity();
		assertEquals(H5WebViewActivity.class.getName(), agreement.getComponent().getClassName());
		click(dialog, "pj_main_login_forget");
		Intent forgot = shadowOf(activity).getNextStartedActivity();
		assertEquals("https://usercenter.example/wap/user/findPassword.do", forgot.getStringExtra("url"));
		// Builds the web activity from the agreement intent to check its title and the URL its
		// WebView loads.
		H5WebViewActivity page = Robolectric.buildActivity(H5WebViewActivity.class, agreement).setup().get();
		assertEquals("用户服务协议", page.getTitle());
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://gamesdk.example/pages/agreement.htm?", shadowOf(webView).getLastLoadedUrl());
	}
}
