/*
 * Robolectric tests of what follows a login: logout and account switching, payment, role-data
 * upload, real-name status, the exit prompt, the floating view, the popup chain and the
 * supported-method list. Each test drives the public API after the base class's login or initGame
 * helper. It then checks the shared results list, the shown dialogs, the activity and files read
 * with readStubFile. waitFor polls wherever a result comes later.
 */
package com.solnevio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.SolneVioSDK;
import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.ADTextDialog;
import com.solnevio.sdk.dialog.AutoLoginDialog;
import com.solnevio.sdk.dialog.ExitGameDialog;
import com.solnevio.sdk.dialog.VoucherDialog;

import java.security.Permission;
import java.util.UUID;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AfterLoginTest extends SdkTestBase {

	@Test
	public void logoutAndSwitchAccountReachTheGame() {
		login("1002", "tester01", "pass1234");
		user.logout();
		waitFor(() -> results.contains("logout"));
		// Logout leaves the global token empty, not null.
		assertEquals("", Consts.TOKEN);
		results.clear();
		// Switching account is expected to end in the same logout result.
		user.switchLogin();
		waitFor(() -> results.contains("logout"));
	}

	/**
	 * A fixed 6-unit order for role r1 on s1; only the order id varies between calls.
	 */
	private void pay(String orderId) {
		PayParams params = new PayParams();
		params.setProductName("60 gems");
		params.setPrice(6f);
		params.setOrderID(orderId);
		params.setRoleId("r1");
		params.setRoleName("hero");
		params.setServerId("s1");
		params.setServerName("server 1");
		SolneVioSDK.getInstance().pay(params);
	}

	@Test
	public void payIsUnpaidUntilTheTestMarksTheOrderPaid() {
		login("1002", "tester01", "pass1234");
		// A fresh random id is an order that has never been marked paid.
		pay(UUID.randomUUID().toString());
		waitFor(() -> results.contains("11"));
		String paid = UUID.randomUUID().toString();
		// Once markPaid records this id, paying it again gives the other result.
		markPaid(paid);
		pay(paid);
		waitFor(() -> results.contains("10"));
	}

	/**
	 * Role data of the given type and level; the other fields stay fixed.
	 */
	private UserExtraData role(int dataType, String level) {
		UserExtraData data = new UserExtraData();
		data.setDataType(dataType);
		data.setRoleID("r1");
		data.setRoleName("hero");
		data.setRoleLevel(level);
		data.setServerID("s1");
		data.setServerName("server 1");
		data.setMoneyNum("12.9");
		return data;
	}

	@Test
	public void roleDataOfTypesThreeAndFourIsUploaded() {
		login("1002", "tester01", "pass1234");
		user.submitExtraData(role(1, "10"));
		user.submitExtraData(role(3, "10"));
		waitFor(() -> results.contains("25"));
		// A non-numeric level and a type 1 entry with no level. The final count shows that neither
		// repeats the earlier result.
		user.submitExtraData(role(4, "ten"));
		user.submitExtraData(role(1, ""));
		user.logout();
		waitFor(() -> results.contains("logout"));
		// Sent after logout, and still expected to give its own result.
		user.submitExtraData(role(4, "11"));
		waitFor(() -> results.contains("26"));
		assertEquals(1, results.stream().filter("25"::equals).count());
	}

	@Test
	public void realNameStatusComesFromTheAccount() {
		login("1002", "realname02", "pass5678");
		user.getRealNameInfo();
		// realname02's status comes back as 3. After logout the status can't be had, so -1 comes
		// back.
		waitFor(() -> results.contains("realName 3"));
		user.logout();
		waitFor(() -> results.contains("logout"));
		user.getRealNameInfo();
		waitFor(() -> results.contains("realName -1"));
	}

	@Test
	public void exitCancelThenConfirmReportsAndQuits() {
		initGame("1001");
		// Waits for the exit ad image so that the drawable check below can pass.
		waitFor(() -> UConfigs.exitADBitmap != null);
		user.exit();
		ExitGameDialog dialog = waitForDialog(ExitGameDialog.class);
		assertNotNull(((ImageView) view(dialog, "pj_exit_drawable")).getDrawable());
		click(dialog, "pj_exit_cancel_tv");
		waitFor(() -> results.contains("cancelQuit"));
		SecurityManager old = System.getSecurityManager();
		// Traps System.exit: it records the status and throws, so the test JVM survives. Every
		// other permission check passes.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				results.add("exit " + status);
				throw new SecurityException("exit trapped");
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			user.exit();
			click(waitForDialog(ExitGameDialog.class), "pj_exit_sure_tv");
			waitFor(() -> results.contains("exit 0"));
		} finally {
			// Restored even on failure, so later tests run without the trap.
			System.setSecurityManager(old);
		}
		assertTrue(results.contains("sureQuit"));
		assertTrue(activity.isFinishing());
		waitFor(() -> readStubFile("reports.log").contains("/report/exit.do"));
	}

	@Test
	public void exitAdOpensItsPage() {
		initGame("1001");
		user.exit();
		click(waitForDialog(ExitGameDialog.class), "pj_exit_drawable");
		assertEquals("https://gamesdk.example/pages/exitad.htm",
				shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
	}

	@Test
	public void floatingViewShowsOnResumeAndHidesOnPause() {
		initGame("1001");
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// Counts the children first, so the floating view is the one child that resuming adds.
		int before = decor.getChildCount();
		RHSDK.getInstance().onResume();
		assertEquals(before + 1, decor.getChildCount());
		View floating = decor.getChildAt(before);
		assertEquals(View.VISIBLE, floating.getVisibility());
		RHSDK.getInstance().onPause();
		assertEquals(View.GONE, floating.getVisibility());
		// Destroying removes the view, which brings the count back to where it started.
		RHSDK.getInstance().onDestroy();
		assertEquals(before, decor.getChildCount());
	}

	@Test
	public void floatingViewStaysOffWhenTheConfigurationSaysSo() {
		// Game 1002's configuration turns the floating view off, as InitTest also checks.
		initGame("1002");
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int before = decor.getChildCount();
		RHSDK.getInstance().onResume();
		assertEquals(before, decor.getChildCount());
	}

	@Test
	public void popupsShowOneAfterAnotherAndTheChainEnds() {
		// Game 1001's login carries two popups: a text notice first, then a voucher list with two
		// vouchers.
		login("1001", "tester01", "pass1234");
		ADTextDialog text = waitForDialog(ADTextDialog.class);
		assertEquals("公告", ((TextView) view(text, "pj_dialog_adpop_title")).getText().toString());
		((CheckBox) view(text, "pj_dialog_adpop_checkbox")).setChecked(true);
		click(text, "pj_dialog_adpop_close");
		VoucherDialog voucher = waitForDialog(VoucherDialog.class);
		assertEquals(2, ((ListView) view(voucher, "pj_dialog_voucher_list")).getCount());
		click(voucher, "iv_alert_ad_close");
		waitFor(() -> showing() == null);
		// Each popup that was shown was taken off the shared list, so the list ends empty.
		assertEquals(0, UConfigs.popupList.length());
		results.clear();
		user.login();
		waitForDialog(AutoLoginDialog.class);
		waitFor(() -> results.contains("4"));
		waitForDialog(VoucherDialog.class);
		assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ADTextDialog).count());
	}

	@Test
	public void supportedMethodsAreTheListedOnes() {
		// Only starts the SDK, since no login is needed to ask about methods.
		startSdk("1002", false);
		assertTrue(user.isSupportMethod("login"));
		assertTrue(user.isSupportMethod("getRealName"));
		assertFalse(user.isSupportMethod("pay"));
	}
}
