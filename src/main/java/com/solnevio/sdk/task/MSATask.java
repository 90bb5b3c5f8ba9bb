package com.solnevio.sdk.task;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.http.HttpUtils;
import com.solnevio.sdk.utils.MiitHelper;
import com.solnevio.sdk.utils.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class MSATask extends AsyncTask<Void, Void, String> {

    private static final String SDK_VERSION = "SDK2_v1.0";
    /** Set by whichever path sends the boot stat and opens the game first, so the other one doesn't. */
    private final AtomicBoolean mBooted = new AtomicBoolean();

    @Override
    protected String doInBackground(Void... voids) {
        initMSASDK();
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // onPostExecute runs on the UI thread, so this Handler posts to the main looper; the 1000
        // ms delay gives the MSA callback time to set the ID first.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("vendor", "MSATask_onPostExecute");

                // Only when no OAID arrived within the delay, and the MSA callback has not already
                // done so, does this path send the stat and open the game itself.
                if (TextUtils.isEmpty(Consts.MSA_IMEI) && mBooted.compareAndSet(false, true)) {
                    // 获取不到MSA标识，可能是因为适配的MSA不支持某些手机，先让游戏继续进行。
                    Log.d("vendor", "适配MSA不支持手机的情况");

                    statSDK();
                    PJSDK.openGame();
                }
            }
        }, 1000);
    }

    private void initMSASDK() {
        Log.d("vendor", "initMSASDK");
        try {
            MiitHelper miitHelper = new MiitHelper(new MiitHelper.AppIdsUpdater() {

                @Override
                public void OnIdsAvalid(@NonNull String ids) {
                    try {
                        // If the JSON is bad or lacks "OAID", MSA_IMEI keeps its previous value,
                        // but the stat is still sent and the game still opens, once.
                        JSONObject object = new JSONObject(ids);
                        Consts.MSA_IMEI = object.getString("OAID");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    Log.d("vendor", "设置MSA_IMEI:" + Consts.MSA_IMEI);

                    if (mBooted.compareAndSet(false, true)) {
                        statSDK();
                        PJSDK.openGame();
                    }
                }
            });
            miitHelper.getDeviceIds(PJSDK.getContext());
        } catch (Exception e) {
            Log.e("vendor", "initMSASDK,errorMsg:" + e.getMessage(), e);
        }
    }

    private static void statSDK() {
        // 发送启动数据
        if (!Utils.isNetworkAvailable(PJSDK.getContext())) {
            Utils.showToast("当前网络不可用，请检查网络后重试。");
        } else {
            Map<String, String> params = new HashMap<String, String>();
            // 设置参数
            params.put("imei", Utils.getIMEI(PJSDK.getContext()));
            params.put("net_type", Utils.getNetType(PJSDK.getContext()));
            params.put("mode", Build.MODEL);
            params.put("sdk", Build.VERSION.RELEASE);
            params.put("productVersion", SDK_VERSION);
            params.put("mac", Utils.getMac(PJSDK.getContext()));
            params.put("product", "vendor_sdk");
            params.put("cid", getChannel());
            params.put("token", Utils.getTokenByUserName(Consts.CUR_USERNAME));
            Log.d("vendor", "IMEI:" + params.get("imei"));

            HttpUtils.post("https://ngsdk.vendor.example/stat/boot.do", params, null);
        }
    }

    public static String getChannel() {
        // Falls back to "vendor" before a context is set.
        return PJSDK.getContext() == null ? "vendor" : Utils.getChannelFromManifest(PJSDK.getContext());
    }
}
