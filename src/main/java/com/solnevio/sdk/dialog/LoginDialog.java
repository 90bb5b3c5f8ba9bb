/*
 * Shows a login dialog with four panes (one-key registration, account registration, account login
 * and SMS phone login), picked by radio-button tabs. The constructor sets the layout and back-key
 * handling, then initView wires every view and listener and finishes with initData, which restores
 * agreement state and saved accounts. Each entry button validates its input in a fixed order and
 * requires the agreement checkbox. It then records acceptance in the "agreenment" preferences and
 * writes shared static state in Consts and UConfigs. Finally it either opens a success dialog or
 * starts a LoginTask, which receives this dialog and the caller's LoginListener.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.H5WebViewActivity;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.HttpListener;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.StringUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listeners are stored as fields and read the view fields when clicked, so the view fields must be
 * filled by initView before any user input arrives.
 */
public class LoginDialog extends BaseDialog implements Serializable {
	/**
	 * Log tag shared by the debug line for token lookup and the error line for failed SMS
	 * requests.
	 */
	private static String TAG = "GameSdk";
	/**
	 * 快速注册
	 */
	private RadioButton mOneKeyButton;
	private RelativeLayout mOneKeyLayout;
	private EditText mOneKeyRegistUserName;
	private EditText mOneKeyRegistPassword;
	private CheckBox mOneKeyRegistAgreenment;
	private TextView mOneKeyRegistProtect;
	private Button mOneKeyRegistEntry;

	/**
	 * 注册
	 */
	private RadioButton mRegisterButton;
	private RelativeLayout mRegisterLayout;
	private EditText mRegistUserName;
	private EditText mRegistPassword;
	private CheckBox mRegistAgreenment;
	private TextView mRegistProtect;
	private Button mRegistEntry;

	/**
	 * 登录
	 */
	private RadioButton mLoginButton;
	private RelativeLayout mLoginLayout;
	private EditText mLoginUserName;
	private ImageView mLoginExpand;
	private ListView mLoginHistory;
	private EditText mLoginPassword;
	private TextView mLoginEntry;
	private TextView mLoginForget;
	private CheckBox mLoginAgreenment;
	private TextView mLoginProtect;

	/**
	 * 快捷登录
	 */
	private RadioButton mTelLoginButton;
	private RelativeLayout mTelLayout;
	private EditText mTelLoginUserName;
	private EditText mTelLoginMsgCode;
	private TextView mTelLoginEntry;
	private Button mTelLoginGetMsgButton;
	private CheckBox mTelAgreenment;
	private TextView mTelProtect;

	private ArrayAdapter<String> mHistoryUserNameAdapter;
	/**
	 * Saved account names from Utils.getUserNameList. Index 0 is taken as the most recent account,
	 * and the same list backs the history dropdown adapter.
	 */
	private List<String> mHistoryUserNameList;
	private LoginListener mLoginListener;
	/**
	 * Boxed flag from the constructor that initView unboxes, so callers must not pass null.
	 */
	private Boolean mIsOneKeyButton;
	/**
	 * Preferences file "agreenment", opened in initData. Every entry handler writes isAgreenment
	 * through editor, so it is set before any click can reach them.
	 */
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * First saved account name, or null with no history. The login handler treats emptiness here
	 * as "first run" when deciding whether to register the one-key account.
	 */
	private String lastLoginUsername;

	public LoginDialog(Context context, Boolean isOneKeyButton, LoginListener loginListener) {
		super(context);
		setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_login"));
		mLoginListener = loginListener;
		mIsOneKeyButton = isOneKeyButton;
		// Back closes the dialog and reports onCancel to the listener. Returning true consumes the
		// key, while other keys return false and pass on to default handling.
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismiss();
					if (mLoginListener != null) {
						mLoginListener.onCancel();
					}
					result = true;
				}
				return result;
			}
		});
		// Runs last in the constructor because every findViewById needs the content view set
		// above.
		initView();
	}

	/**
	 * Views are looked up by resource name through ResourceUtils, and each is bound to its
	 * listener before the starting pane is chosen.
	 */
	private void initView() {
		mOneKeyButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_onekey"));
		mRegisterButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_register"));
		mLoginButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_login"));
		mTelLoginButton = (RadioButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_tel_login"));

		mOneKeyButton.setOnClickListener(mOneKeyButtonListener);
		mRegisterButton.setOnClickListener(mRegisterButtonListener);
		mLoginButton.setOnClickListener(mLoginButtonListener);
		mTelLoginButton.setOnClickListener(mTelLoginButtonListener);

		mOneKeyLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_onekey_layout"));
		mOneKeyRegistUserName = (EditText) findViewById(ResourceUtils.getId(mContext,
				"pj_main_onekey_regist_username"));
		mOneKeyRegistPassword = (EditText) findViewById(ResourceUtils.getId(mContext,
				"pj_main_onekey_regist_password"));
		mOneKeyRegistAgreenment = (CheckBox) findViewById(ResourceUtils.getId(mContext,
				"pj_main_onekey_regist_agreement"));
		mOneKeyRegistProtect = (TextView) findViewById(ResourceUtils.getId(mContext,
				"pj_main_onekey_regist_protect"));
		mOneKeyRegistEntry = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_onekey_regist_entry"));

		// The one-key fields display the preset UConfigs credentials and are made non-focusable so
		// they cannot be edited. The one-key entry handler reads UConfigs directly, not these
		// fields.
		mOneKeyRegistUserName.setText(UConfigs.onekeyUserName);
		mOneKeyRegistPassword.setText(UConfigs.onekeyPassword);
		mOneKeyRegistUserName.setFocusable(false);
		mOneKeyRegistUserName.setFocusableInTouchMode(false);
		mOneKeyRegistPassword.setFocusable(false);
		mOneKeyRegistPassword.setFocusableInTouchMode(false);

		mOneKeyRegistEntry.setOnClickListener(mOneKeyRegistEntryListener);
		// All four agreement links share one listener that opens the same agreement page.
		mOneKeyRegistProtect.setOnClickListener(mRegistProtectListener);

		mRegisterLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_layout"));
		mRegistUserName = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_username"));
		mRegistPassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_password"));
		mRegistAgreenment = (CheckBox) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_agreement"));
		mRegistProtect = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_protect"));
		mRegistEntry = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_regist_entry"));
		mRegistEntry.setOnClickListener(mRegistEntryListener);
		mRegistProtect.setOnClickListener(mRegistProtectListener);

		mLoginLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_login_layout"));
		mLoginUserName = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_login_username"));
		mLoginExpand = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_expand"));
		mLoginHistory = (ListView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_userlist"));
		mLoginPassword = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_login_password"));
		mLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_entry"));
		mLoginForget = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_forget"));
		mLoginAgreenment = (CheckBox) findViewById(ResourceUtils.getId(mContext, "pj_main_login_agreement"));
		mLoginProtect = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_login_protect"));

		mLoginEntry.setOnClickListener(mLoginEntryListener);
		mLoginForget.setOnClickListener(mLoginForgetListener);
		mLoginExpand.setOnClickListener(mLoginExpandListener);
		mLoginHistory.setOnItemClickListener(mLoginItemListener);
		mLoginProtect.setOnClickListener(mRegistProtectListener);

		mTelLayout = (RelativeLayout) findViewById(ResourceUtils.getId(mContext, "pj_main_tellogin_layout"));
		mTelLoginUserName = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_tellogin_username"));
		mTelLoginMsgCode = (EditText) findViewById(ResourceUtils.getId(mContext, "pj_main_input_telcode"));
		mTelLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_tellogin_entry"));
		mTelLoginGetMsgButton = (Button) findViewById(ResourceUtils.getId(mContext, "pj_main_getcode"));
		mTelAgreenment = (CheckBox) findViewById(ResourceUtils.getId(mContext, "pj_main_tel_agreement"));
		mTelProtect = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_tel_protect"));

		mTelLoginEntry.setOnClickListener(mTelLoginEntryListener);
		mTelLoginGetMsgButton.setOnClickListener(mTelLoginGetMsgButtonListener);
		mTelProtect.setOnClickListener(mRegistProtectListener);

		// Without one-key mode, the one-key tab is hidden and UConfigs.openOtherReg decides the
		// register tab (0 hides it); both branches then open the login pane. In one-key mode, the
		// register tab is always hidden and the one-key pane opens.
		if (!mIsOneKeyButton) {
			// 设置平台统一快速注册按钮显示
			mOneKeyButton.setVisibility(View.GONE);
			if (UConfigs.openOtherReg == 0) {
				// 关闭第三方注册
				mRegisterButton.setVisibility(View.GONE);
				// The click is posted to run 50 ms later, after initView and initData have
				// returned. performClick both checks the radio button and runs its listener, which
				// shows the matching pane.
				mLoginButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLoginButton.performClick();
					}
				}, 50);
			} else {
				mRegisterButton.setVisibility(View.VISIBLE);
				mLoginButton.postDelayed(new Runnable() {
					@Override
					public void run() {
						mLoginButton.performClick();
					}
				}, 50);
			}

		} else {
			mOneKeyButton.setVisibility(View.VISIBLE);
			// 关闭第三方注册
			mRegisterButton.setVisibility(View.GONE);
			mOneKeyButton.postDelayed(new Runnable() {
				@Override
				public void run() {
					mOneKeyButton.performClick();
				}
			}, 50);

		}

		// Must follow the view lookups, since initData writes into the agreement boxes and login
		// fields.
		initData();
	}

	private void initData() {
		sp = mContext.getSharedPreferences("agreenment", Context.MODE_PRIVATE);
		// One stored acceptance ticks the agreement box on all four panes; no code here unticks
		// them.
		boolean mIsAgreenment = sp.getBoolean("isAgreenment", false);
		if (mIsAgreenment) {
			mOneKeyRegistAgreenment.setChecked(true);
			mRegistAgreenment.setChecked(true);
			mLoginAgreenment.setChecked(true);
			mTelAgreenment.setChecked(true);
		}
		// With history, the first name fills the username and the expand arrow appears. The
		// password gets the fixed text "PJSDKPWD" only if a token is stored for that name, which
		// is exactly what the login handler checks to pick token verification.
		mHistoryUserNameList = Utils.getUserNameList();
		if (mHistoryUserNameList.size() > 0) {
			lastLoginUsername = mHistoryUserNameList.get(0);
			mLoginUserName.setText(lastLoginUsername);
			//如果上次登录的账号有token，就显示占位字符，实际密码是登录返回的token
			String lastUserToken = Utils.getTokenByUserName(lastLoginUsername);
			if (!TextUtils.isEmpty(lastUserToken)) mLoginPassword.setText("PJSDKPWD");   //登录密码显示占位字符，实际是登录返回的token
			mLoginExpand.setVisibility(View.VISIBLE);
		} else {
			// With no history, the login pane is prefilled with the one-key preset credentials and
			// the arrow is hidden.
			mLoginUserName.setText(UConfigs.onekeyUserName);
			mLoginPassword.setText(UConfigs.onekeyPassword);
			mLoginExpand.setVisibility(View.GONE);
		}
		mHistoryUserNameAdapter = new ArrayAdapter<String>(mContext,
				ResourceUtils.getLayoutId(mContext, "pj_adapter_account_choose_item"), mHistoryUserNameList);
		// Emptying the username empties the password too, dropping any "PJSDKPWD" text that
		// belonged to the previous account.
		mLoginUserName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtils.isEmpty(s.toString())) {
					mLoginPassword.setText("");
				}
			}
		});
		mLoginHistory.setAdapter(mHistoryUserNameAdapter);
	}

	/**
	 * Each of the four tab listeners sets exactly one pane VISIBLE and the other three GONE, so
	 * only one pane shows at a time.
	 */
	private View.OnClickListener mOneKeyButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mOneKeyLayout.setVisibility(View.VISIBLE);
			mRegisterLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.GONE);
			mTelLayout.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener mRegisterButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mOneKeyLayout.setVisibility(View.GONE);
			mRegisterLayout.setVisibility(View.VISIBLE);
			mLoginLayout.setVisibility(View.GONE);
			mTelLayout.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener mLoginButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			mOneKeyLayout.setVisibility(View.GONE);
			mRegisterLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.VISIBLE);
			mTelLayout.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener mTelLoginButtonListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			mOneKeyLayout.setVisibility(View.GONE);
			mRegisterLayout.setVisibility(View.GONE);
			mLoginLayout.setVisibility(View.GONE);
			mTelLayout.setVisibility(View.VISIBLE);
		}
	};

	/**
	 * Current resend countdown; a fresh TimeCount is created for each valid send request.
	 */
	private TimeCount time;
	/**
	 * Shared by the send-code and SMS login handlers; each overwrites it from the phone field when
	 * clicked.
	 */
	private String telNumber;
	/**
	 * Uses the preset UConfigs credentials rather than the field text. After agreement it closes
	 * this dialog, clears UConfigs.isShowLogin and opens QuickRegisterSuccessDialog with the same
	 * listener and credentials, so no LoginTask starts here.
	 */
	private View.OnClickListener mOneKeyRegistEntryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String username = UConfigs.onekeyUserName;
			String password = UConfigs.onekeyPassword;
			if (!(mOneKeyRegistAgreenment.isChecked())) {
				Toast.makeText(mContext, "必须接受用户服务协议", Toast.LENGTH_SHORT).show();
			} else {
				editor = sp.edit();
				editor.putBoolean("isAgreenment", true);
				editor.apply();
				Consts.LOGIN_USERNAME = username;
				dismiss();
				UConfigs.isShowLogin = false;
				// The success dialog is built on PJSDK.getContext(), not on this dialog's
				// mContext.
				QuickRegisterSuccessDialog successDialog = new QuickRegisterSuccessDialog(PJSDK.getContext(),
						mLoginListener, username, password);
				successDialog.show();
			}
		}
	};

	/**
	 * FLAG_ACTIVITY_NEW_TASK is added because starting an Activity from a context that is not an
	 * Activity requires it.
	 */
	private View.OnClickListener mRegistProtectListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, H5WebViewActivity.class);
			intent.putExtra("url", "https://gamesdk.example/pages/agreement.htm");
			intent.putExtra("params", "?");
			intent.putExtra("url_type", 8);
			intent.putExtra("title", "用户服务协议");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	};

	/**
	 * Drives the resend button. Each tick greys it out, disables it and shows whole seconds left;
	 * onFinish restores the label, clickability and red background. Example: millisUntilFinished
	 * 45300 gives 45300 / 1000 = 45 by integer division, so the button reads "(45) 秒后重发".
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			mTelLoginGetMsgButton.setText("获取验证码");
			mTelLoginGetMsgButton.setClickable(true);
			mTelLoginGetMsgButton.setBackgroundColor(Color.parseColor("#d70c19"));
		}

		@Override
		public void onTick(long millisUntilFinished) {
			mTelLoginGetMsgButton.setTextSize(13);
			mTelLoginGetMsgButton.setBackgroundResource(ResourceUtils.getDrawableId(mContext, "pj_button_grey"));
			mTelLoginGetMsgButton.setClickable(false);
			mTelLoginGetMsgButton.setText("(" + millisUntilFinished / 1000 + ") 秒后重发");
		}
	}

	/**
	 * Only a non-empty number that passes FormVerifyUtils.checkMobile starts the 60 s countdown
	 * and posts mobile with type "1". The countdown starts before any response, so the button
	 * stays locked for the full minute whether the request succeeds or fails.
	 */
	private View.OnClickListener mTelLoginGetMsgButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			telNumber = mTelLoginUserName.getText().toString();
			if (telNumber != null && !telNumber.isEmpty() && FormVerifyUtils.checkMobile(telNumber)) {
				// 每位用户再次获取验证码的时间间隔为：1分钟。
				time = new TimeCount(60000, 1000);
				time.start();
				Map<String, String> map = new HashMap<String, String>();
				map.put("mobile", telNumber);// 手机号码
				map.put("type", "1");
				HttpUtils.post("https://gamesdk.example/api2/user/getSmsCode.do", map, new HttpListener() {
					@Override
					public void onSuccess(JSONObject json, String msg) {
						super.onSuccess(json, msg);
						try {
							// Success means the response field code equals "1", ignoring case. A
							// missing code field throws JSONException, which is only printed, so
							// no toast appears.
							if (json.getString("code").equalsIgnoreCase("1")) {
								Toast.makeText(mContext, "短信发送成功", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(mContext, "短信发送失败", Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(String errorCode, String errorMsg) {
						super.onFailure(errorCode, errorMsg);
						Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show();
						Log.e(TAG, "获取短信验证码请求失败,errorCode:" + errorCode + ",errorMsg:" + errorMsg);
						try {
							// After toasting the error, blocks the callback thread for 500 ms.
							TimeUnit.MILLISECONDS.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});

			} else {
				Toast.makeText(mContext, "格式有误，请输入正确的手机号", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Checks run in order (phone format, non-empty code, then agreement), and only the first
	 * failure is shown. On success, the number goes into Consts.LOGIN_USERNAME and
	 * UConfigs.userName, the SMS login task starts, and the dialog closes at once without waiting
	 * for the result.
	 */
	private View.OnClickListener mTelLoginEntryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			telNumber = mTelLoginUserName.getText().toString();
			String msgCode = mTelLoginMsgCode.getText().toString();
			if (!FormVerifyUtils.checkMobile(telNumber)) {
				Toast.makeText(mContext, "格式有误，请输入正确的手机号", Toast.LENGTH_SHORT).show();
			} else if (msgCode == null || TextUtils.isEmpty(msgCode)) {
				Toast.makeText(mContext, "请输入短信验证码", Toast.LENGTH_SHORT).show();
			} else {
				if (!(mTelAgreenment.isChecked())) {
					Toast.makeText(mContext, "必须接受用户服务协议", Toast.LENGTH_SHORT).show();
				} else {
					editor = sp.edit();
					editor.putBoolean("isAgreenment", true);
					editor.apply();
					Consts.LOGIN_USERNAME = telNumber;
					UConfigs.userName = telNumber;
					doTelLogin(telNumber, msgCode);
					dismiss();
				}
			}
		}
	};
	/**
	 * 密码校验规则：数字、字母
	 */
	private View.OnClickListener mRegistEntryListener = new View.OnClickListener() {
		// Both inputs are trimmed before checking, so "  abc123 " is validated and sent as
		// "abc123". Checks run as username length, username characters, password length, password
		// characters, then agreement.
		@Override
		public void onClick(View v) {
			String username = mRegistUserName.getText().toString().trim();
			String password = mRegistPassword.getText().toString().trim();
			if (!FormVerifyUtils.checkUserName(username)) {
				Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
			} else {
				// 由大小写的英文字符、数字和"@" , ".", "_", "-"等组成
				Pattern p = Pattern.compile("[A-Za-z0-9,_@\\.-]+");
				Matcher m = p.matcher(username);
				if (!m.matches()) {
					Toast.makeText(mContext, "账号包含不合法字符", Toast.LENGTH_SHORT).show();
				} else if (!FormVerifyUtils.checkPassword(password)) {
					Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
				} else {
					// Only letters and digits: "abc123" passes, "abc_123" fails.
					Pattern p1 = Pattern.compile("[A-Za-z0-9]+");
					Matcher m1 = p1.matcher(password);
					if (!m1.matches()) {
						Toast.makeText(mContext, "密码不能包含特殊字符", Toast.LENGTH_SHORT).show();
					} else if (!(mRegistAgreenment.isChecked())) {
						Toast.makeText(mContext, "必须接受用户服务协议", Toast.LENGTH_SHORT).show();
					} else {
						editor = sp.edit();
						editor.putBoolean("isAgreenment", true);
						editor.apply();
						Consts.LOGIN_USERNAME = username;
						// doReg closes the dialog itself before starting the task.
						doReg(username, password);
					}
				}
			}
		}
	};

	/**
	 * The raw, untrimmed username is copied to UConfigs.userName before validation, so it is set
	 * even when a check fails.
	 */
	private View.OnClickListener mLoginEntryListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String username = mLoginUserName.getText().toString();
			String password = mLoginPassword.getText().toString();
			UConfigs.userName = username;
			if (!FormVerifyUtils.checkUserName(username)) {
				Toast.makeText(mContext, "请输入6-15位用户名", Toast.LENGTH_SHORT).show();
			} else if (!FormVerifyUtils.checkPassword(password)) {
				Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
			} else if (!(mLoginAgreenment.isChecked())) {
				Toast.makeText(mContext, "必须接受用户服务协议", Toast.LENGTH_SHORT).show();
			} else {
				editor = sp.edit();
				editor.putBoolean("isAgreenment", true);
				editor.apply();
				//1.获取该用户名是否有登录过token即token是否为空
				String token = Utils.getTokenByUserName(username);
				Log.d(TAG, "登录token:" + (StringUtils.isEmpty(token) ? "" : "***"));
				// Set to true on every login attempt that passes validation, whichever route
				// follows.
				Consts.IS_REMEMBER_PASSWORD = true;
				//2.判断一键注册账号是否已注册
				SharedPreferences oneKeyRegisterStatus = mContext.getSharedPreferences("oneKeyRegister", Context.MODE_PRIVATE);
				boolean registered = oneKeyRegisterStatus.getBoolean("isRegister", false);
				//无登录记录、使用一键注册账号且尚未注册时，先注册
				if (TextUtils.isEmpty(lastLoginUsername) && username.equals(UConfigs.onekeyUserName) && !registered) {
					Consts.LOGIN_USERNAME = username;
					doReg(username, password);
				}
				//本地缓存登录列表内包含该账号
				else if (mHistoryUserNameList.contains(username) && TextUtils.equals(password, "PJSDKPWD") && !StringUtils.isEmpty(token)) {
					Log.d(TAG, "判断登录记录里是否有该username以及登录密码（token），都有的话做token验证");
					// 判断登录记录里是否有该username以及登录密码（token），都有的话做token验证
					Consts.LOGIN_USERNAME = username;
					doTokenVerify(token);
				} else {
					doLogin(username, password);
				}
			}
		}
	};
	/**
	 * Opens the password recovery page in H5WebViewActivity with url_type 4.
	 */
	private View.OnClickListener mLoginForgetListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(mContext, H5WebViewActivity.class);
			intent.putExtra("url_type", 4);
			intent.putExtra("url", "https://usercenter.example/wap/user/findPassword.do");
			intent.putExtra("title", "忘记密码");
			intent.putExtra("params", "?");
			mContext.startActivity(intent);
		}
	};

	/**
	 * Toggles the history list and swaps the arrow icon between its expand and collapse drawables
	 * to match.
	 */
	private View.OnClickListener mLoginExpandListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mLoginHistory.getVisibility() == View.VISIBLE) {
				mLoginHistory.setVisibility(View.GONE);
				mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
			} else {
				mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_collapse_large_holo_light"));
				mLoginHistory.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Picking a saved name fills the username, sets the password to "PJSDKPWD" if that name has a
	 * token and empties it otherwise, then hides the list and resets the arrow to the expand icon.
	 */
	private AdapterView.OnItemClickListener mLoginItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			String userName = (String) parent.getItemAtPosition(position);
			mLoginUserName.setText(userName);
			String lastUserToken = Utils.getTokenByUserName(userName);
			if (!TextUtils.isEmpty(lastUserToken)) mLoginPassword.setText("PJSDKPWD");   //登录密码显示占位字符，实际是登录返回的token
			else mLoginPassword.setText("");
			mLoginHistory.setVisibility(View.GONE);
			mLoginExpand.setImageResource(ResourceUtils.getDrawableId(mContext, "pj_expand_large_holo_light"));
		}
	};

	/**
	 * Sets Consts.LOGIN_USERNAME, clears UConfigs.isShowLogin and starts a LoginTask on Api.LOGIN
	 * with this dialog and the caller's listener. The dialog is not dismissed here.
	 */
	private void doLogin(String username, String password) {
		Map<String, String> params = new HashMap<String, String>();
		Consts.LOGIN_USERNAME = username;    //给全局变量赋值当前要登录的用户名
		params.put("userName", username);
		params.put("password", password);
		UConfigs.isShowLogin = false;
		LoginTask loginTask = new LoginTask(mContext, Api.LOGIN, params, mLoginListener, this);
		loginTask.start();
	}

	/**
	 * Sends only the token, so the caller must set Consts.LOGIN_USERNAME first, as the login
	 * handler does.
	 */
	private void doTokenVerify(String token) {
		UConfigs.isShowLogin = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		LoginTask loginTask = new LoginTask(mContext, Api.TOKEN_VERIFY, params, mLoginListener, this);
		loginTask.start();
	}

	/**
	 * The code field is cleared after the task starts, so a second login needs a newly entered
	 * code.
	 */
	private void doTelLogin(String phoneNumber, String msgCode) {
		UConfigs.isShowLogin = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", phoneNumber);
		params.put("smsCode", msgCode);
		LoginTask telLoginTask = new LoginTask(mContext, Api.TelLOGIN, params, mLoginListener, this);
		telLoginTask.start();
		mTelLoginMsgCode.setText("");
	}

	/**
	 * 这个是普通账号注册
	 */
	private void doReg(String username, String password) {
		// Dismisses first, then clears UConfigs.isShowLogin and starts the registration task with
		// the same listener and dialog.
		dismiss();
		UConfigs.isShowLogin = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", username);
		params.put("password", password);
		LoginTask loginTask = new LoginTask(mContext, Api.REG, params, mLoginListener, this);
		loginTask.start();
	}

	/**
	 * Empties the login password field; this also drops any "PJSDKPWD" text, so the next login
	 * cannot take the token route.
	 */
	public void cleanPassword() {
		if (mLoginPassword != null) {
			mLoginPassword.setText("");
		}
	}
}
