/*
 * Shows a dialog that asks for the password of an account whose user name is already in the JSON
 * passed in, then submits a login with it. The constructor inflates the layout and installs a
 * back-key handler that dismisses and reports cancel. It then calls initView, which binds the
 * views, sets the help text, wires the login and close buttons, and lets configurationView restyle
 * the title from cached configuration. On the login click the name is read from data.user.userName
 * and the typed password is checked. doLogin then records the name in Consts and hands both to a
 * LoginTask together with the listener and this dialog.
 */
package com.solnevio.sdk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.http.Api;
import com.solnevio.sdk.http.response.ConfigurationResponse;
import com.solnevio.sdk.listener.LoginListener;
import com.solnevio.sdk.task.LoginTask;
import com.solnevio.sdk.utils.AppCacheUtils;
import com.solnevio.sdk.utils.FormVerifyUtils;
import com.solnevio.sdk.utils.ResourceUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OverHalfYearDialog extends BaseDialog implements Serializable {
    private static String TAG = "solnevio";
    private LoginListener mLoginListener;
    private ImageView mTitleIcon;
    private TextView mTitleText;
    private ImageButton mTitleClose;
    private EditText mLoginPassword;
    private TextView mLoginEntry;
    private TextView mTextView;
    private JSONObject mLoginData;

    public OverHalfYearDialog(Context context, JSONObject data, LoginListener loginListener) {
        super(context);
        // setContentView has to run before initView, because findViewById there only finds views
        // of the inflated layout; the layout is looked up by name at run time through
        // ResourceUtils.
        setContentView(ResourceUtils.getLayoutId(mContext, "pj_dialog_bindtel_overhalfyear"));

        mLoginListener = loginListener;
        mLoginData = data;

        // Back key: the dialog dismisses itself, then tells the listener the login was cancelled,
        // and returns true to consume the key; any other key returns false and is passed on.
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean flag = false;
                switch(keyCode) {
                    case KeyEvent.KEYCODE_BACK:
                        OverHalfYearDialog.this.dismiss();
                        if(mLoginListener != null) {
                            mLoginListener.onCancel();
                        }
                        flag = true;
                }
                return flag;
            }
        });
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        mTitleIcon = (ImageView) findViewById(ResourceUtils.getId(mContext, "pj_main_title_icon"));
        mTitleText = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_main_title_text"));
        mTitleClose = (ImageButton) findViewById(ResourceUtils.getId(mContext, "pj_main_title_close"));
        mLoginEntry = (TextView) findViewById(ResourceUtils.getId(mContext, "pj_bindtel_overhalfyear_tellogin_entry"));
        mLoginPassword=(EditText) findViewById(ResourceUtils.getId(mContext,"pj_overhalfyear_login_password"));
        mTextView=(TextView) findViewById(ResourceUtils.getId(mContext,"overhalfyear_textView"));

        // Html.fromHtml parses the inline font tag, so only the wrapped phrase is drawn in red
        // within the plain text.
        String text = "忘记密码？请与 <font color='#ff0000'>人工客服</font> 联系，提供手机号绑定的账号全称或所玩过的游戏信息。";
        mTextView.setText(Html.fromHtml(text));

        mLoginEntry.setOnClickListener(mOverHalfYearLoginListener);
        mTitleClose.setOnClickListener(mTitleCloseListener);

        // Runs last so it can switch the visibility of the title icon and title text views found
        // above.
        configurationView();
    }

    private View.OnClickListener mOverHalfYearLoginListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            String username = null;
            try {
                // The name comes from the nested "user" object of the data given to the
                // constructor; if either key is absent the JSONException is only printed and
                // username stays null.
                username = mLoginData.getJSONObject("user").getString("userName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String password = mLoginPassword.getText().toString();


            // Only a password accepted by FormVerifyUtils.checkPassword starts a login; otherwise
            // a short toast asks for a 6 to 30 character password and the dialog stays open for
            // another try.
            if ( ! FormVerifyUtils.checkPassword(password)) {
                Toast.makeText(mContext, "请输入6-30位密码", Toast.LENGTH_SHORT).show();
            } else {
                doLogin(username, password);
            }
        }
    };

    private View.OnClickListener mTitleCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Unlike the back key, this path notifies the listener before dismissing the dialog.
            mLoginListener.onCancel();
            OverHalfYearDialog.this.dismiss();
        }
    };

    /**
     * 公用登录处理
     *
     * @param username 用户名
     * @param password 密码
     */
    private void doLogin(String username, String password) {
        Map<String, String> params = new HashMap<String, String>();
        // Writes the name into the static Consts.LOGIN_USERNAME, state shared outside this dialog,
        // before the request is built and started.
        Consts.LOGIN_USERNAME = username;

        params.put("userName", username);
        params.put("password", password);

        // LoginTask is given the listener and this dialog itself; the dialog is not dismissed
        // here, so it stays shown while the task starts.
        LoginTask task = new LoginTask(mContext, Api.LOGIN, params, mLoginListener, this);
        task.start();
    }

    /**
     * 配置标题栏信息
     */
    private void configurationView() {
        // The title is styled from JSON cached under the key "configuration"; when nothing is
        // cached, the layout's default title is kept unchanged.
        String configText = AppCacheUtils.get(mContext).getString("configuration");
        if (!TextUtils.isEmpty(configText)) {
            Gson gson = new Gson();
            ConfigurationResponse configurationResponse = gson.fromJson(configText, ConfigurationResponse.class);

            // 如果没有设置title或者设置为空,则保持默认样式
            if (configurationResponse != null && configurationResponse.getData().title != null) {
                String img = configurationResponse.getData().title.img;
                String text = configurationResponse.getData().title.text;
                if (!TextUtils.isEmpty(img)) {
                    mTitleIcon.setVisibility(View.VISIBLE);
                    mTitleText.setVisibility(View.GONE);
                    // Glide loads the URL into the icon view, falls back to the pj_icon_default
                    // drawable if loading fails, fades it in, and caches the transformed result on
                    // disk.
                    Glide.with(mContext).load(img).error(ResourceUtils.getDrawableId(mContext, "pj_icon_default")).crossFade().diskCacheStrategy(DiskCacheStrategy.RESULT).into(mTitleIcon);
                } else if (!TextUtils.isEmpty(text)) {
                    mTitleText.setVisibility(View.VISIBLE);
                    mTitleIcon.setVisibility(View.GONE);
                    mTitleText.setText(text);
                }
            }
        }
    }
}
