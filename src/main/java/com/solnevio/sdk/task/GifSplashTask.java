/*
 * Fetches splash-screen settings from a server and keeps a cached splash image in the "splash"
 * SharedPreferences file. onPreExecute builds a signed form of device and app fields,
 * doInBackground posts it and returns a non-empty body or null, and onPostExecute parses the JSON,
 * copies the settings into static UConfigs fields and reports to the static listener. When the
 * server's splash file name matches the one saved earlier, the cached image is decoded into
 * UConfigs and isShowCommonSplash is set false. Otherwise the flag is set true and a background
 * thread downloads the new image, whose cache entries are read on a later run.
 */
package com.solnevio.sdk.task;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.UConfigs;
import com.github.kevinsawicki.http.HttpRequest;
import com.solnevio.sdk.listener.GifSplashListener;
import com.solnevio.sdk.utils.StringUtils;
import com.solnevio.sdk.utils.Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GifSplashTask extends AsyncTask<Void, Void, String> {

    private String url;
    private Map<String, String> params;
    /**
     * Static, so it is shared by every instance and each constructor call replaces it; any task
     * still running reports to the most recently passed listener.
     */
    private static GifSplashListener listener;
    /**
     * Used for SharedPreferences both on the main thread and inside the download threads.
     */
    private Activity mContext;

    public GifSplashTask(Activity context, String url, GifSplashListener listener) {
        this.url = url;
        GifSplashTask.listener = listener;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Filled on the UI thread before doInBackground runs, which reads it through this.params
        // because its own varargs parameter has the same name.
        params = new HashMap<String, String>();
        params.put("channel", PJSDK.getChannel());
        params.put("channelId", PJSDK.getChannelId() + "");
        params.put("udid", PJSDK.getUDID());
        params.put("gameId", PJSDK.getAppId() + "");
        params.put("sdkVersion", "SDK2.2_v1.0");
        params.put("appVersion", PJSDK.getAppVersion());
        params.put("imei", PJSDK.getIMEI());
        params.put("mac", PJSDK.getMAC());
        params.put("os", "Android:" + Build.VERSION.RELEASE);
        params.put("tBrand", Build.BRAND + Build.MODEL);
        params.put("platformType", "android");
        params.put("platformId", "4");
        // The signature is computed from the map as filled so far, so any field put after this
        // line would not be covered by it.
        params.put("sign", Utils.getParamsSign(params));
    }

    @Override
    protected String doInBackground(Void... params) {
        try {
            // Each timeout is 30 seconds; form sends the map as a URL-encoded POST body.
            HttpRequest httpRequest = HttpRequest.post(url).readTimeout(30000)
                    .connectTimeout(30000)
                    .form(this.params);
            // A non-OK status, an empty body or any exception all end in null, which onPostExecute
            // reports as a failure.
            if (httpRequest.ok()) {
                String body = httpRequest.body();
                if (!TextUtils.isEmpty(body)) {
                    return body;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        Log.d("solnevio", "GifSplashTask_response=" + response);
        if (TextUtils.isEmpty(response)) {
            if (listener != null)
                listener.onFailure("服务端返回结果异常");
            return;
        }
        try {
            JSONObject object = new JSONObject(response);
            // optString gives "" for a missing key and turns a number into text, so both 1 and "1"
            // pass the check below while a missing code fails it.
            String code = object.optString("code");
            String msg = object.optString("msg");
            String data = object.optString("data");
            // The fallback text is used only in the failure message for a code other than "1".
            if (StringUtils.isEmpty(msg))
                msg = "网络异常，请稍后再试";
            if (TextUtils.equals(code, "1")) {
                // With no listener the whole success branch is skipped, leaving UConfigs and the
                // preferences untouched.
                if (listener != null) {
                    // A missing data field yields "", which makes this constructor throw and ends
                    // in the catch with onFailure.
                    JSONObject json = new JSONObject(data);
                    // optInt gives 0 for a missing key; 1 selects the PNG path, 2 the GIF path,
                    // and any other value the default splash.
                    UConfigs.flashType = json.optInt("flashType");
                    UConfigs.openOtherReg = json.optInt("openOtherReg");
                    UConfigs.splashUrl = json.optString("flashUrl");
                    UConfigs.autoLogin = json.optInt("autoLogin");
                    UConfigs.isCpl = json.optInt("isCpl");
                    UConfigs.openAutoReg = json.optInt("openAutoReg");
                    Log.d("solnevio", "flashType:" + UConfigs.flashType + ",openOtherReg:" + UConfigs.openOtherReg + ",splashUrl:" + UConfigs.splashUrl + ",isCpl:" + UConfigs.isCpl + ",openAutoReg:" + UConfigs.openAutoReg);

                    // The comparison further down uses only this extension-less name, compared
                    // ignoring case.
                    String urlFileName = getFileName(UConfigs.splashUrl);
                    Log.d("solnevio", "urlFileName:" + urlFileName);
                    SharedPreferences sp = mContext.getSharedPreferences("splash", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // Written before the cache check, so the cached-image branch reads back this
                    // response's flashType.
                    editor.putInt("flashType", UConfigs.flashType);
                    editor.apply();

                    if (!TextUtils.isEmpty(UConfigs.splashUrl)) {
                        if (sp != null) {
                            // This key is written only by the download threads after a successful
                            // download, so it is empty until one has finished.
                            UConfigs.splashFileName = sp.getString("splashFileName", "");
                            Log.d("solnevio", "UConfigs.splashFileName:" + UConfigs.splashFileName);
                            if (!TextUtils.isEmpty(UConfigs.splashFileName)) {
                                if (urlFileName.equalsIgnoreCase(UConfigs.splashFileName)) {
                                    Log.d("solnevio", "两个文件名相同，继续读取缓存里的闪屏");
                                    int type = sp.getInt("flashType", 0);
                                    if (type == 1) {
                                        Log.d("solnevio", "静态图");
                                        String imageString = sp.getString("pngSplashBitmap", "");
                                        // Reverses the Base64 encoding of the PNG bytes stored by
                                        // setPngSplash.
                                        byte[] byteArray = Base64.decode(imageString, Base64.DEFAULT);
                                        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
                                        UConfigs.pngSplashBitmap = BitmapFactory.decodeStream(byteArrayInputStream);
                                        Log.d("solnevio", "从缓存中获取的静态图bitmap:" + UConfigs.pngSplashBitmap);
                                        // False only in the two cached-image branches; every other
                                        // success path sets it true.
                                        editor.putBoolean("isShowCommonSplash", false);
                                        editor.apply();
                                        listener.onSuccess();
                                    } else if (type == 2) {
                                        Log.d("solnevio", "动态图");
                                        String string = sp.getString("gifSplashByte", "");
                                        // Reverses the Base64 encoding of the raw GIF bytes stored
                                        // by setGifSplash.
                                        UConfigs.gifSplashByte = Base64.decode(string.getBytes(), Base64.DEFAULT);
                                        Log.d("solnevio", "从缓存中获取的动态态图byte[]:" + UConfigs.gifSplashByte);
                                        editor.putBoolean("isShowCommonSplash", false);
                                        editor.apply();
                                        listener.onSuccess();
                                    } else {
                                        // A stored type other than 1 or 2 falls back to the
                                        // default splash even though the names matched.
                                        editor.putBoolean("isShowCommonSplash", true);
                                        editor.apply();
                                        listener.onSuccess();
                                    }
                                } else {
                                    Log.d("solnevio", "两个文件名不同，先走默认闪屏，第二次走新传入的闪屏");
                                    // The listener is told to use the default splash before the
                                    // download starts; the download only changes what a later run
                                    // finds in the cache.
                                    editor.putBoolean("isShowCommonSplash", true);
                                    editor.apply();
                                    listener.onSuccess();
                                    // The downloader is chosen by this response's flashType; for
                                    // any other value nothing is downloaded and the saved name
                                    // stays as it was.
                                    if (UConfigs.flashType == 1) {
                                        setPngSplash(UConfigs.splashUrl);
                                    } else if (UConfigs.flashType == 2) {
                                        setGifSplash(UConfigs.splashUrl);
                                    }
                                }
                            } else {
                                // First-run case: nothing cached yet, so the default splash is
                                // shown while the new image downloads.
                                Log.d("solnevio", "SP存储里splashFileName为空，走默认，并存储传过来的URL");
                                editor.putBoolean("isShowCommonSplash", true);
                                editor.apply();
                                listener.onSuccess();
                                if (UConfigs.flashType == 1) {
                                    setPngSplash(UConfigs.splashUrl);
                                } else if (UConfigs.flashType == 2) {
                                    setGifSplash(UConfigs.splashUrl);
                                }
                            }
                        }
                    } else {
                        // An empty flashUrl leaves every cache entry as it was.
                        Log.d("solnevio", "splashUrl为空，走默认闪屏");
                        editor.putBoolean("isShowCommonSplash", true);
                        editor.apply();
                        listener.onSuccess();
                    }
                }
            } else {
                // Reached when code is anything other than "1", including a missing code.
                if (listener != null)
                    listener.onFailure("服务端返回结果异常,code:" + code + "," + "msg:" + msg);
            }
        } catch (Exception e) {
            // Catches JSON errors from parsing data as well as runtime exceptions from the branch
            // above.
            e.printStackTrace();
            if (listener != null)
                listener.onFailure("服务端返回结果异常");
        }
    }

    /**
     * Takes the text between the last '/' and the last '.', or to the end when no dot follows the
     * slash; for example "a/b/splash.gif" gives "splash", "a/b/v1.2/logo" gives "logo", and
     * "splash.gif" with no slash gives null.
     */
    public String getFileName(String URL) {
        String fileName = null;
        int start = URL.lastIndexOf("/");
        int end = URL.lastIndexOf(".");
        // A dot before the last slash, such as one in a directory name, is ignored by moving end
        // to the string length.
        if (end <= start) {
            end = URL.length();
        }
        if (start != -1) {
            fileName = URL.substring(start + 1, end);
        }
        return fileName;
    }

    private void setGifSplash(final String path) {
        Log.d("solnevio", "setGifSplash");
        // Runs on its own thread after onPostExecute returns; failures are only printed and leave
        // the cache as it was.
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection con = (HttpURLConnection) url
                            .openConnection();
                    con.setRequestMethod("GET");
                    con.setConnectTimeout(10 * 1000);
                    // Used only for logging; it is -1 when the server sends no length.
                    int fileLength = con.getContentLength();
                    Log.d("solnevio", "文件大小为：" + fileLength + "btye");
                    // No status check here; for statuses of 400 or more getInputStream throws an
                    // IOException, which the catch absorbs.
                    InputStream inStream = con.getInputStream();

                    ByteArrayOutputStream outStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[2048];
                    int len = 0;
                    // Copies the whole body in 2 KB chunks until read returns -1 at end of stream.
                    while ((len = inStream.read(buffer)) != -1) {
                        outStream.write(buffer, 0, len);
                    }
                    inStream.close();
                    byte[] data = outStream.toByteArray();

                    SharedPreferences sp = mContext.getSharedPreferences("splash", Activity.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sp.edit();
                    // The GIF bytes are stored unchanged; Base64.DEFAULT inserts line breaks,
                    // which the DEFAULT decoder accepts.
                    String imageString = new String(Base64.encode(data, Base64.DEFAULT));
                    editor.putString("gifSplashByte", imageString);
                    // Saved in the same apply as the bytes, so the name and the image are updated
                    // together.
                    editor.putString("splashFileName", getFileName(path));
                    editor.apply();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void setPngSplash(final String path) {
        Log.d("solnevio", "setPngSplash");
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(path);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setRequestMethod("GET");
                    connection.setConnectTimeout(10 * 1000);
                    // Only a 200 response that decodes as an image is stored. Anything else is just
                    // logged and leaves the saved name unchanged.
                    if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        InputStream inputStream = connection.getInputStream();
                        // Decodes straight from the network stream; the bitmap is then re-encoded
                        // as PNG for storage.
                        Bitmap pngSplashBitmap = BitmapFactory.decodeStream(inputStream);
                        Log.d("solnevio", "把网络的输入流转换成Bitmap:" + pngSplashBitmap);
                        if (pngSplashBitmap == null) {
                            inputStream.close();
                            throw new IOException("not an image: " + path);
                        }

                        SharedPreferences sp = mContext.getSharedPreferences("splash", Activity.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();

                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        //将bitmap压缩成byte[]数组
                        pngSplashBitmap.compress(Bitmap.CompressFormat.PNG, 80, byteArrayOutputStream);
                        byte[] byteArray = byteArrayOutputStream.toByteArray();
                        String imageString = Base64.encodeToString(byteArray, Base64.DEFAULT);
                        editor.putString("pngSplashBitmap", imageString);

                        editor.putString("splashFileName", getFileName(path));
                        editor.apply();
                        // The stream is closed only after the preferences have been written.
                        inputStream.close();
                    } else {
                        Log.e("solnevio", "服务器发生错误");
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
