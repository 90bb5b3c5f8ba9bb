package com.solnevio;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.kevinsawicki.http.HttpRequest;
import com.solnevio.rhsdk.RHSDK;
import com.solnevio.rhsdk.SolneVioSDK;
import com.solnevio.rhsdk.SolneVioUser;
import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.sdk.dialog.LoginDialog;
import com.solnevio.sdk.utils.ResourceUtils;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowDialog;

/** A game under Robolectric against the platform stand-in, recording what RHSDK reports. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class SdkTestBase implements RHSDK.RHSDKListener {
	protected static final Path STUB_OUT = Paths.get(System.getProperty("stub.out", "target/stub-out"));
	protected final List<String> results = new CopyOnWriteArrayList<>();
	protected final List<String> messages = new CopyOnWriteArrayList<>();
	protected volatile UToken token;
	protected Activity activity;
	protected SolneVioUser user;

	@Before
	public void startGame() throws Exception {
		waitForServer();
		Field instance = SolneVioSDK.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private static void waitForServer() throws InterruptedException {
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("127.0.0.1", 443)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	/** new SolneVioUser as the game does it, for a game of the stand-in's seed data. */
	protected void startSdk(String gameId, boolean splash) {
		SDKParams params = new SDKParams().put("PJ_AppID", gameId).put("PJ_AppKey", "key" + gameId + "secret")
				.put("PJ_ShowSplash", String.valueOf(splash));
		RHSDK.getInstance().init(activity, params, this);
		user = new SolneVioUser(activity);
	}

	protected void initGame(String gameId) {
		startSdk(gameId, false);
		waitFor(() -> results.contains("1"));
	}

	/** Logs in on the login tab of LoginDialog, as a player would, and waits for result 4. */
	protected void login(String gameId, String userName, String password) {
		initGame(gameId);
		user.login();
		LoginDialog dialog = waitForDialog(LoginDialog.class);
		setText(dialog, "pj_main_login_username", userName);
		setText(dialog, "pj_main_login_password", password);
		((CheckBox) view(dialog, "pj_main_login_agreement")).setChecked(true);
		click(dialog, "pj_main_login_entry");
		waitFor(() -> results.contains("4"));
	}

	/** Runs the main looper and background work until the condition holds (10 s at most). */
	protected void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static Dialog showing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	protected <T extends Dialog> T waitForDialog(Class<T> type) {
		waitFor(() -> type.isInstance(showing()));
		return type.cast(showing());
	}

	@SuppressWarnings("unchecked")
	protected static <V extends View> V view(Dialog dialog, String name) {
		return (V) dialog.findViewById(ResourceUtils.getId(dialog.getContext(), name));
	}

	protected static void setText(Dialog dialog, String name, String text) {
		((TextView) view(dialog, name)).setText(text);
	}

	protected static void click(Dialog dialog, String name) {
		view(dialog, name).performClick();
	}

	protected static String readStubFile(String name) {
		Path file = STUB_OUT.resolve(name);
		try {
			return Files.exists(file) ? new String(Files.readAllBytes(file), StandardCharsets.UTF_8) : "";
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Marks an order paid at the billing stand-in: the test's own call, never the SDK's. */
	protected static void markPaid(String orderId) {
		HttpRequest.post("https://api.sdk.example/test/markPaid.do").form("orderId", orderId).body();
	}

	@Override
	public void onResult(int code, String msg) {
		results.add(String.valueOf(code));
		messages.add(msg);
	}

	@Override
	public void onLoginResult(UToken token) {
		this.token = token;
	}

	@Override
	public void onLogout() {
		results.add("logout");
	}

	@Override
	public void onRealNameResult(int code, String msg) {
		results.add("realName " + code);
	}

	@Override
	public void onSureQuit() {
		results.add("sureQuit");
	}

	@Override
	public void onCancelQuit() {
		results.add("cancelQuit");
	}
}
