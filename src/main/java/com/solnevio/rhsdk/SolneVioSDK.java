/*
 * Connects the PJSDK channel library to the host RHSDK framework through one shared wrapper
 * object. Settings are read from SDKParams, and initialization is started through
 * RHSDK.runOnMainThread. Each PJSDK callback becomes either a numeric RHSDK.onResult code or a
 * dedicated RHSDK callback. A state field orders the calls: login only proceeds after
 * initialization has reported success, and a login attempted earlier starts initialization again.
 * While initializing, the wrapper also registers an activity callback that passes host lifecycle
 * events on to PJSDK, and a listener that forwards PJSDK logouts to RHSDK.
 */
package com.solnevio.rhsdk;

import android.content.Intent;

import com.solnevio.rhsdk.bean.PayParams;
import com.solnevio.rhsdk.bean.SDKParams;
import com.solnevio.rhsdk.bean.UToken;
import com.solnevio.rhsdk.bean.UserExtraData;
import com.solnevio.rhsdk.utils.RHLogger;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.RoleInfo;
import com.solnevio.sdk.bean.UserBean;
import com.solnevio.sdk.listener.ExitGameListener;
import com.solnevio.sdk.listener.InitListener;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.listener.LogoutListener;
import com.solnevio.sdk.listener.PayListener;
import com.solnevio.sdk.listener.RealNameListener;
import com.solnevio.sdk.listener.UploadPlayInfoListener;

public class SolneVioSDK {
	/**
	 * Created on the first getInstance call, after which every caller shares this object and its
	 * state and settings.
	 */
	private static SolneVioSDK instance;
	/**
	 * Moves StateDefault, StateIniting, StateInited, StateLogin, StateLogined; failures send it
	 * back to StateDefault during init or StateInited during login.
	 */
	private SDKState state = SDKState.StateDefault;
	private int appID;// appid
	private String appKey;// appKey
	private boolean showSplash = true;// 是否开启闪屏
	
	/**
	 * Copied into RHLogger.DEBUG_MODES each time initialization starts.
	 */
	private Boolean DEBUG_MODES = false;

	public static SolneVioSDK getInstance() {
		if (instance == null) {
			instance = new SolneVioSDK();
		}
		return instance;
	}

	/**
	 * Parsing must come first because initSDK reads appID, appKey and showSplash.
	 */
	public void initSDK(SDKParams params) {
		parseSDKParams(params);
		initSDK();
	}

	/**
	 * Overwrites every setting, including the showSplash default of true, with the values from
	 * params.
	 */
	public void parseSDKParams(SDKParams params) {
		DEBUG_MODES = params.getBoolean("PJ_DEBUG_MODES");
		appID = params.getInt("PJ_AppID");
		appKey = params.getString("PJ_AppKey");
		showSplash = params.getBoolean("PJ_ShowSplash");
	}

	private void initSDK() {

		// Ignores a call while an initialization is still pending, but a call after success or
		// failure initializes again.
		if (state != SDKState.StateIniting) {
			if (DEBUG_MODES) {
				RHLogger.DEBUG_MODES = true;
			} else {
				RHLogger.DEBUG_MODES = false;
			}
			// Set before the work is handed to the main thread, so a repeated call in the meantime
			// is ignored.
			state = SDKState.StateIniting;
			try {
				// Only PJSDK.initialize goes through runOnMainThread; the activity callback and
				// logout listener below are registered directly on the calling thread.
				RHSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						RHLogger.getInstance().i("initialize====getContext:"+RHSDK.getInstance().getContext());
						try {
							PJSDK.initialize(RHSDK.getInstance()
									.getContext(), appID, appKey,
									showSplash, new InitListener() {

										@Override
										public void onSuccess(String msg) {
											// This is the only path to StateInited, the state that
											// lets login proceed; code 1 reports success.
											state = SDKState.StateInited;
											RHLogger.getInstance().d(
													"初始化成功");
											RHSDK.getInstance().onResult(
													1,
													"初始化成功");

										}

										@Override
										public void onFailure(String msg) {
											// Returning to StateDefault lets a later initSDK or
											// login call retry, and code 2 reports the failure.
											state = SDKState.StateDefault;
											RHLogger.getInstance().d(
													"初始化失败");
											RHSDK.getInstance().onResult(
													2,
													"初始化失败");
										}
									});

						} catch (Exception e) {
							e.printStackTrace();
							// An exception thrown directly by initialize is reported with the same
							// code 2 as an onFailure callback.
							state = SDKState.StateDefault;
							RHSDK.getInstance().onResult(2, "初始化失败");
						}
					}
				});
				// The floating view is shown on each resume and hidden on each pause; the other
				// events are passed through to PJSDK unchanged.
				RHSDK.getInstance().setActivityCallback(
						new ActivityCallbackAdapter() {
							@Override
							public void onResume() {
								super.onResume();
								RHLogger.getInstance().d("onResume..");
								PJSDK.showFloatingView();
							}

							@Override
							public void onRestart() {
								super.onRestart();
								RHLogger.getInstance().d("onRestart..");
								PJSDK.onRestart();
							}

							@Override
							public void onActivityResult(int requestCode,
									int resultCode, Intent data) {
								super.onActivityResult(requestCode, resultCode,
										data);
								RHLogger.getInstance()
										.i("onActivityResult..");
								PJSDK.onActivityResult(requestCode, resultCode,
										data);
							}

							@Override
							public void onPause() {
								super.onPause();
								RHLogger.getInstance().i("onPause..");
								PJSDK.hideFloatingView();
							}

							@Override
							public void onDestroy() {
								super.onDestroy();
								RHLogger.getInstance().i("onDestroy..");
								PJSDK.onDestroy();
							}

						});
				// 初始化退出监听
				PJSDK.setLogoutListener(new LogoutListener() {
					@Override
					public void onLogout() {
						RHLogger.getInstance().d("登出成功");
						// Logouts reach the host only through this listener, because logout()
						// itself reports no result.
						RHSDK.getInstance().onLogout();
					}
				});
			} catch (Exception e) {
				// An exception while scheduling init or registering callbacks resets the state and
				// reports code 2.
				state = SDKState.StateDefault;
				e.printStackTrace();
				RHSDK.getInstance().onResult(2,
						"初始化失败");
				RHLogger.getInstance().e(
						"初始化失败=>" + e.getMessage());
			}
		}
	}

	public void login() {
		// StateDefault and StateIniting rank below StateInited and are refused; StateLogin and
		// StateLogined pass, so login can be called again.
		if (state.ordinal() < SDKState.StateInited.ordinal()) {
			RHLogger.getInstance().e(
					"调用登录时，SDK未初始化");
			RHSDK.getInstance().onResult(2,
					"SDK未初始化");
			// Reports code 2 and then starts initialization; this call does not log in, so login
			// must be called again after code 1 arrives.
			initSDK();// 再次初始化
			return;
		}
		// Set before doLogin; only onSuccess advances it further, and the catch below moves it
		// back to StateInited.
		state = SDKState.StateLogin;
		try {
			RHLogger.getInstance().d("============login===============");
			PJSDK.doLogin(new LoginListener() {
				@Override
				public void onSuccess(UserBean user) {
					super.onSuccess(user);
					state = SDKState.StateLogined;
					RHLogger.getInstance().i(
							"Login success..." + user.getToken());

					// Code 4 carries the user name, and the full token follows through
					// onLoginResult; appending "" turns a null name into the text "null".
					RHSDK.getInstance().onResult(4,
							user.getUserName() + "");

					UToken uToken = new UToken();
					uToken.setSuccess(true);
					uToken.setActiveTime(user.getActiveTime());
					uToken.setCreateTime(user.getCreatedTime());
					// The same PJSDK uid fills suid, uid and udid.
					uToken.setSuid(user.getUid());
					uToken.setUid(user.getUid());
					uToken.setUdid(user.getUid());
					uToken.setToken(user.getToken());
					uToken.setOpenRealNameAuth(user.getOpenRealNameAuth());
					uToken.setRealNameAuthStatus(user.getRealNameAuthStatus());
					RHSDK.getInstance().onLoginResult(uToken);
				}

				@Override
				public void onFailure() {
					super.onFailure();

					RHLogger.getInstance().i("Login onFailure...");
					// Failure and cancel both report code 5, so only the message tells them apart.
					RHSDK.getInstance().onResult(5,
							"Login onFailure...");
				}

				@Override
				public void onCancel() {
					super.onCancel();
					RHLogger.getInstance().i("Login onCancel...");
					RHSDK.getInstance().onResult(5,
							"Login onCancel...");
				}

				@Override
				public void onRegister(UserBean user) {
					super.onRegister(user);
					RHLogger.getInstance().i("Login onRegister...");
				}

			});
		} catch (Exception e) {
			// An exception from doLogin is reported as code 5, and the state falls back so that
			// login can be retried.
			state = SDKState.StateInited;
			e.printStackTrace();
			RHSDK.getInstance().onResult(5,
					e.getMessage() + "Login onError...");
		}
	}

	public void logout() {
		RHLogger.getInstance().d("logout被调用");
		// The outcome arrives later through the logout listener registered in initSDK.
		RHSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				PJSDK.doLogout();
			}
		});
	}

	/**
	 * Switching accounts here only logs out; no new login is started.
	 */
	public void switchLogin() {
		RHLogger.getInstance().d("switchLogin被调用");
		logout();
	}

	public void pay(PayParams params) {
		try {
			String ProductName = params.getProductName();
			float price = params.getPrice();
			String OrderID = params.getOrderID();
			RHLogger.getInstance().i("ProductName:" + ProductName);
			RHLogger.getInstance().i("price:" + price);
			String remark = "";
			RHLogger.getInstance().i("remark:" + remark);
			RHLogger.getInstance().i("OrderID:" + OrderID);
			// The remark passed to PJSDK is always empty. Success reports code 10 and ignores
			// payType, while failure, cancel and exceptions all report code 11.
			PJSDK.doPay(ProductName, price, remark, OrderID,
					params.getRoleId(), params.getRoleName(),
					params.getServerId(), params.getServerName(),
					new PayListener() {
						// 商品购买失败回调
						@Override
						public void onPayFailure() {
							RHSDK.getInstance().onResult(
									11,
									"pay onPayFailure");
							RHLogger.getInstance().d(
									"pay onPayFailure");
						}

						// 取消支付回调
						@Override
						public void onPayCancel() {
							RHSDK.getInstance().onResult(
									11,
									"pay cancelled.");
							RHLogger.getInstance().d(
									"pay cancelled");
						}

						// 支付成功回调
						@Override
						public void onPaySuccess(String payType) {
							RHSDK.getInstance().onResult(
									10,
									"pay success");
							RHLogger.getInstance().d(
									"pay success");
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
			RHSDK.getInstance().onResult(
					11,
					e.getMessage() + "--pay error");
		}
	}

	public void submitExtraData(UserExtraData extraData) {
		// A null extraData is dropped without any result callback.
		if (extraData != null) {
			RHLogger.getInstance().d(
					"上传用户信息:" + extraData.toString());
			// Only data types 3 and 4 are uploaded; any other type is logged and ignored.
			switch (extraData.getDataType()) {
			case 3:
			case 4:
				try {
					// Role level must parse as an integer and money as a number. Money is truncated
					// toward zero, so "12.9" becomes 12. A parse error is caught below.
					RoleInfo newRoleInfo = new RoleInfo(extraData.getRoleID(),
							extraData.getRoleName(),
							Integer.valueOf(extraData.getRoleLevel()),
							extraData.getServerName(),
							extraData.getServerID(),
							(int) (Double.parseDouble(extraData.getMoneyNum())));
					// The upload reports code 25 on success and 26 on failure; a parse error in
					// the catch below is only logged and sends no result code.
					PJSDK.uploadPlayInfo(newRoleInfo,
							new UploadPlayInfoListener() {
								@Override
								public void onSuccess(String msg) {
									super.onSuccess(msg);
									RHLogger.getInstance().i(
											"上传用户信息成功：" + msg);
										RHSDK.getInstance().onResult(
												25,
												"上传用户信息成功：" + msg);

								}

								@Override
								public void onFailure(String msg) {
									super.onFailure(msg);
									RHLogger.getInstance().e(
											"上传用户信息失败:" + msg);
									RHSDK.getInstance().onResult(
											26,
											"上传用户信息失败:" + msg);
								}
							});

				} catch (NumberFormatException e) {
					e.printStackTrace();
					RHLogger.getInstance().e(
							"上传用户信息失败:" + e.getMessage());
				}
				break;
			default:
				break;
			}
		}
	}

	public void getRealName() {
		// Uses the host activity's runOnUiThread directly, rather than RHSDK.runOnMainThread as
		// the other calls do.
		RHSDK.getInstance().getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RHLogger.getInstance().d(
						"开始调用渠道的实名认证接口");
				PJSDK.doReportRealNameInfo(new RealNameListener() {
					@Override
					public void onRealNameResult(int resCode, String msg) {
						RHLogger.getInstance().d("用户实名制返回:"+msg);
						// Codes -1 through 5 are forwarded unchanged to ongetRealNameResult; any
						// other code is only logged. For example, 0 is forwarded and then reaches
						// default, which does nothing more.
						switch (resCode) {
							case -1:
								RHSDK.getInstance().ongetRealNameResult(
										-1, msg);
								break;
							
							case 5:
								RHSDK.getInstance().ongetRealNameResult(
										5, msg);
								break;
							case 4:
								RHSDK.getInstance().ongetRealNameResult(
										4, msg);
								break;
							case 3:
								RHSDK.getInstance().ongetRealNameResult(
										3, msg);
								break;
							case 2:
								RHSDK.getInstance().ongetRealNameResult(
										2, msg);
								break;
								
							case 1:
								RHSDK.getInstance().ongetRealNameResult(
										1, msg);
								break;
							case 0:
								RHSDK.getInstance().ongetRealNameResult(
										0, msg);
							default:
								break;
						}
					}
				});
			}
		});
	}

	public void exitSDK() {
		RHSDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				RHLogger.getInstance().d(
						"调用渠道退出游戏接口");
				PJSDK.doExitGame(new ExitGameListener() {
					@Override
					public void onSure() {
						RHLogger.getInstance().d(
								"退出游戏成功");
						// The host is notified first, then the activity is finished, and
						// System.exit(0) ends the process.
						RHSDK.getInstance().onSureQuitResult();
						RHSDK.getInstance().getContext().finish();
						System.exit(0);
					}

					@Override
					public void onCancel() {
						RHLogger.getInstance().d(
								"取消退出游戏");
						RHSDK.getInstance().onCancelQuitResult();
					}
				});

			}
		});
	}

	/**
	 * login compares ordinals, so adding or reordering constants changes which states allow login.
	 */
	enum SDKState {
		StateDefault, StateIniting, StateInited, StateLogin, StateLogined
	}
}
