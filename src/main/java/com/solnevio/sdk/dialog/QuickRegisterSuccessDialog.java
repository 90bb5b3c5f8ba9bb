/*
 * Shows the account name and password from quick registration, then registers or logs in that
 * account once the user taps the enter-game text or a three-second countdown ends. show starts the
 * countdown and, one second later, captures the dialog window as a PNG in an external storage
 * folder and asks the media scanner to index it. The click handler and the timer's onFinish run
 * the same branch. The "isRandomAccount" flag from the "oneKeyRegister" preferences chooses doReg
 * for a new random account or doLogin otherwise, and the flag is reset after a registration. The
 * isClick field keeps the finished timer from repeating the request after a tap.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.ResourceUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

public class QuickRegisterSuccessDialog extends BaseDialog {
    private TextView mEnterGameTv;
    private TextView mUserNameTv;
    private TextView mPasswordTv;
    private LoginListener mLoginListener;
    /**
     * Set by the enter-game tap; TimeCount.onFinish checks it, so a tap during the countdown means
     * the finished timer sends no second request.
     */
    private boolean isClick = false;
    private String userName;
    private String password;

    public QuickRegisterSuccessDialog(Context context, LoginListener loginListener, final String userName, final String password) {
        super(context);
        this.userName = userName;
        this.password = password;
        mLoginListener = loginListener;
        // Outside touches and cancel by back key are both off, and the key listener below also
        // consumes the back key, so the dialog closes only through the enter-game action or the
        // timer.
        setCanceledOnTouchOutside(false);//点击外部不取消
        setCancelable(false);//点击返回键不取消
        setContentView(ResourceUtils.getLayoutId(context,"pj_dialog_quick_register"));
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean flag = false;
                switch (keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        flag = true;
                }
                return flag;
            }
        });

        mUserNameTv = (TextView) findViewById(ResourceUtils.getId(mContext,"pj_quick_regist_username"));
        mPasswordTv = (TextView) findViewById(ResourceUtils.getId(mContext,"pj_quick_regist_password"));
        mEnterGameTv = (TextView) findViewById(ResourceUtils.getId(mContext,"pj_entergame_textview"));

        // The credentials are shown as given; these views are what the screenshot taken in show
        // captures.
        mUserNameTv.setText(userName);
        mPasswordTv.setText(password);
        mEnterGameTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isClick = true;
                dismiss();
                SharedPreferences sp = mContext.getSharedPreferences("oneKeyRegister", Context.MODE_PRIVATE);
                if (sp != null){
                    // The stored value overwrites the static UConfigs.isRandomAccount, so the
                    // preference, not any earlier in-memory value, decides between registering and
                    // logging in.
                    UConfigs.isRandomAccount = sp.getBoolean("isRandomAccount", false);
                    Log.d("solnevio", "从SP取到的isRandomAccount：" + UConfigs.isRandomAccount);
                }
                if (UConfigs.isRandomAccount){//注册随机生成的一键注册的账号
                    doReg(userName, password);
                    // After registering, the flag is cleared both in memory and in preferences, so
                    // the next read of it yields false and leads to doLogin.
                    UConfigs.isRandomAccount = false;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isRandomAccount",UConfigs.isRandomAccount);
                    editor.apply();
                }else{ //一键登录已注册账号
                    doLogin(userName, password);
                }
            }
        });
    }
    private void doReg(String userName, String password) {
        // Both request methods clear UConfigs.isShowLogin first and differ only in the endpoint:
        // Api.REG here, Api.LOGIN in doLogin.
        UConfigs.isShowLogin = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("password", password);
        LoginTask task = new LoginTask(mContext, Api.REG, params, mLoginListener, this);
        task.start();
    }

    /**
     * 登录请求
     *
     * @param userName 用户名
     * @param password 密码
     */
    private void doLogin(String userName, String password) {
        UConfigs.isShowLogin = false;
        Map<String, String> params = new HashMap<String, String>();
        params.put("userName", userName);
        params.put("password", password);
        LoginTask task = new LoginTask(mContext, Api.LOGIN, params, mLoginListener, this);
        task.start();
    }

    @Override
    public void show() {
        super.show();
        // The capture waits 1000 ms after super.show, giving the window time to lay out and draw
        // the credentials before its drawing cache is read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                screenshot();
            }
        }, 1000);

        // A 3000 ms countdown ticking every 1000 ms; the field holding it is declared at the end
        // of the class.
        time = new TimeCount(3000, 1000);//构造CountDownTimer对象
        time.start();//开始计时
    }

    private void screenshot() {
        //获取当前弹窗的bitmap
        View dView = getWindow().getDecorView();
        // The decor view covers the whole dialog window, so the cached bitmap holds the name and
        // password together; a null bitmap skips saving.
        dView.setDrawingCacheEnabled(true);
        dView.buildDrawingCache();
        Bitmap bmp = dView.getDrawingCache();
        if (bmp != null) {
            saveImageToGallery(mContext, bmp);
        }
    }

    /**
     * Writes to one fixed file name in a folder under external storage, so each new capture
     * replaces the last one. Errors while writing are only printed, and the media scan broadcast
     * is sent either way.
     */
    public static void saveImageToGallery(Context context, Bitmap bmp){
        // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "solnevio");
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        String fileName ="PJ_Account_OneKey.png";
        String path = Environment.getExternalStorageDirectory() + File.separator + "solnevio";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The file URI is rebuilt from path and fileName and names the same file written above, so
        // the media scanner can index it for the gallery.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path + File.separator + fileName)));
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
        }

        @Override
        public void onFinish() {//计时完毕时触发
            // Runs only when the user has not tapped; it repeats the click handler's branch, so an
            // untouched dialog still registers or logs in after three seconds.
            if (!isClick){
                dismiss();
                SharedPreferences sp = mContext.getSharedPreferences("oneKeyRegister", Context.MODE_PRIVATE);
                if (sp != null){
                    UConfigs.isRandomAccount = sp.getBoolean("isRandomAccount", false);
                    Log.d("solnevio", "从SP取到的isRandomAccount：" + UConfigs.isRandomAccount);
                }
                if (UConfigs.isRandomAccount){//注册随机生成的一键注册的账号
                    doReg(userName,password);
                    UConfigs.isRandomAccount = false;
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("isRandomAccount",UConfigs.isRandomAccount);
                    editor.apply();
                }else{ //一键登录已注册账号
                    doLogin(userName, password);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished) {//计时过程显示
            // Rounds the remaining milliseconds to whole seconds, half up: 2999 ms gives 3, 1500
            // ms gives 2 and 1499 ms gives 1. Dividing by 1000 always gives a terminating decimal,
            // so the exact divide does not throw.
            BigDecimal result = new BigDecimal(millisUntilFinished).divide(new BigDecimal(1000)).setScale(0,BigDecimal.ROUND_HALF_UP);

            // The label is made clickable again on every tick and shows the rounded seconds in
            // parentheses.
            mEnterGameTv.setClickable(true);
            mEnterGameTv.setText("进入游戏（" + result + "）");
        }
    }

    private TimeCount time;
}
