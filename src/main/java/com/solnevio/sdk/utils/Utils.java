package com.solnevio.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.solnevio.sdk.Consts;
import com.solnevio.sdk.PJSDK;
import com.solnevio.sdk.bean.AdBean;
import com.solnevio.sdk.bean.UConfigs;
import com.solnevio.sdk.dialog.ADTextDialog;
import com.solnevio.sdk.dialog.VoucherDialog;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
	private static final String SP_NAME = "pj_sdk";
	private static final String SP_ACCOUNTS = "pj_accounts";

	/** The account history, the last account used first. */
	public static List<String> getUserNameList() {
		List<String> names = new ArrayList<String>();
		JSONArray array = readUserNames();
		for (int i = 0; i < array.length(); i++) {
			names.add(array.optString(i));
		}
		return names;
	}

	public static String getTokenByUserName(String userName) {
		return accounts().getString("token_" + userName, "");
	}

	/** Puts the account first in the history, with the token of its latest login. */
	public static void saveUser(String userName, String token) {
		JSONArray names = new JSONArray().put(userName);
		JSONArray old = readUserNames();
		for (int i = 0; i < old.length(); i++) {
			if (!userName.equals(old.optString(i))) names.put(old.optString(i));
		}
		accounts().edit().putString("userNames", names.toString()).putString("token_" + userName, token).apply();
	}

	private static JSONArray readUserNames() {
		try {
			return new JSONArray(accounts().getString("userNames", "[]"));
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	private static SharedPreferences accounts() {
		return PJSDK.getContext().getSharedPreferences(SP_ACCOUNTS, Context.MODE_PRIVATE);
	}

	public static String get4Sp(Context context, String key) {
		return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(key, "");
	}

	public static void put2Sp(Context context, String key, String value) {
		context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
	}

	/**
	 * Shows the next popup of the list and takes it off, so each popup's close shows the one after
	 * it and the chain ends with the list.
	 */
	public static void doShowADDialog(JSONArray popupList) {
		if (popupList == null || popupList.length() == 0) {
			return;
		}
		JSONObject item = popupList.optJSONObject(0);
		popupList.remove(0);
		AdBean adBean = new Gson().fromJson(item.toString(), AdBean.class);
		if ("voucher".equals(adBean.getType())) {
			UConfigs.data = toMapList(item.optJSONArray("vouchers"));
			new VoucherDialog(PJSDK.getContext(), adBean).show();
		} else {
			new ADTextDialog(PJSDK.getContext(), adBean).show();
		}
	}

	/** A JSON array of objects as a list of maps, as the list adapters take them. */
	public static List<Map<String, Object>> toMapList(JSONArray array) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (int i = 0; array != null && i < array.length(); i++) {
			JSONObject object = array.optJSONObject(i);
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, object.opt(key));
			}
			list.add(map);
		}
		return list;
	}

	/** Adds the parameters every account request carries, signed last. */
	public static void setHttpPublicParams(Map<String, String> params) {
		params.put("gameId", PJSDK.getAppId() + "");
		params.put("channel", PJSDK.getChannel());
		params.put("udid", PJSDK.getUDID());
		params.put("sdkVersion", "SDK2.2_v1.0");
		params.put("timestamp", System.currentTimeMillis() + "");
		params.put("sign", getParamsSign(params));
	}

	/** MD5 over the parameters sorted by name (sign itself left out) and the app key. */
	public static String getParamsSign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			if (!"sign".equals(entry.getKey())) {
				text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
			}
		}
		text.append("key=").append(PJSDK.getAppKey());
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			return "";
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info != null && info.isConnected();
	}

	public static String getNetType(Context context) {
		NetworkInfo info = activeNetwork(context);
		return info == null ? "NONE" : info.getTypeName();
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}

	/** Shows a toast on the main thread, from any thread. */
	public static void showToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(PJSDK.getContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** The IMEI where the system still gives it, else the OAID. */
	public static String getIMEI(Context context) {
		try {
			String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
			if (!TextUtils.isEmpty(imei)) {
				return imei;
			}
		} catch (Exception e) {
			// no permission or no phone: fall back to the OAID
		}
		return Consts.MSA_IMEI == null ? "" : Consts.MSA_IMEI;
	}

	public static String getMac(Context context) {
		try {
			WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			String mac = wifi.getConnectionInfo().getMacAddress();
			return mac == null ? "" : mac;
		} catch (Exception e) {
			return "";
		}
	}

	/** ANDROID_ID, or without one a random id kept for this install. */
	public static String getDeviceId(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (!TextUtils.isEmpty(androidId)) {
			return androidId;
		}
		String id = get4Sp(context, "deviceId");
		if (TextUtils.isEmpty(id)) {
			id = UUID.randomUUID().toString();
			put2Sp(context, "deviceId", id);
		}
		return id;
	}

	/** The channel named by the manifest's meta-data PJ_CHANNEL, "vendor" without one. */
	public static String getChannelFromManifest(Context context) {
		Object channel = getMetaData(context, "PJ_CHANNEL");
		return channel == null ? "vendor" : channel.toString();
	}

	public static Object getMetaData(Context context, String key) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			return info.metaData == null ? null : info.metaData.get(key);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
