/*
 * Shows the remembered account name in a small top window. After a 2-second delay it starts a
 * token login for that account, unless the user taps change account first, which opens LoginDialog
 * instead. The token comes from Utils.getTokenByUserName and is stored in UConfigs.token before
 * the delay. The isChange field is the only link between the button and the delayed runnable.
 */
package com.solnevio.sdk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.ResourceUtils;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;

public class AutoLoginDialog extends Dialog
{

	private LoginListener mLoginListener;
	private TextView mUserNameTextView;
	private Button mChangeAccountButton ;
	private Context mContext;
	/**
	 * Set only by the change-account button and never reset, it stops the delayed token login from
	 * running.
	 */
	private Boolean isChange = false;
	public AutoLoginDialog(Context context,LoginListener loginListener)
	{
		super(context);
		init(context);
		// init comes first because requestWindowFeature has to precede setContentView, and
		// initView needs the inflated layout.
		setContentView(ResourceUtils.getLayoutId(context, "pj_layout_autologin"));
		this.mLoginListener = loginListener;
		initView();
	}
	
	private void initView() {
		mUserNameTextView = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_sdk_tv_fastUserName"));
		mChangeAccountButton = (Button) findViewById(ResourceUtils.getId(mContext, "pj_autologin_changebtn"));
		mChangeAccountButton.setOnClickListener(mChangeAccountListener);
	}

	private void init(Context context)
	{
		this.mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setOnKeyListener(new OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Consumes Home and Back so the dialog cannot be closed by them.
				return keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK;
			}
		});
		
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		// These are raw pixel values, so the window's position and size on screen vary with
		// display density.
		lp.x = 10; // 新位置X坐标
		lp.y = 100; // 新位置Y坐标
		lp.width = 220; // 宽度
		lp.height = 200; // 高度
		dialogWindow.setAttributes(lp);
		dialogWindow.setGravity(Gravity.TOP);
		
	}

	@Override
	public void show() {
		super.show();
		mUserNameTextView.setText(UConfigs.userName);
		UConfigs.token =Utils.getTokenByUserName(UConfigs.userName);
		// new Handler() binds to the calling thread's Looper, so show must be called on a thread
		// that has one, normally the main thread; the check runs 2000 ms later.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(!isChange){
					doTokenVerify(UConfigs.token);
				}
				
			}
		}, 2000);
	}
	
	private View.OnClickListener mChangeAccountListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Set before dismissing so the pending runnable skips doTokenVerify.
			isChange = true;
			dismiss();
			UConfigs.isShowLogin = true;
			LoginDialog loginDialog = new LoginDialog(mContext, false, mLoginListener);
			loginDialog.show();
		}
	};
	/** 单点登录接口 */
	private void doTokenVerify(String token)
	{
		// Cleared here, while the change-account path sets it to true before opening LoginDialog.
		UConfigs.isShowLogin = false;
		Map<String, String> params = new HashMap<String, String>();
		params.put("token", token);
		LoginTask loginTask = new LoginTask(mContext, Api.TOKEN_VERIFY,
				params, mLoginListener, this);
		loginTask.start();
	}
}
