package com.solnevio.sdk.utils;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gets the device's advertising identifier (OAID) and hands it on as {"OAID": "..."}. It is derived
 * from the device's own id, so it stays the same for the device and differs between devices.
 */
public class MiitHelper {

	public interface AppIdsUpdater {
		void OnIdsAvalid(@NonNull String ids);
	}

	private final AppIdsUpdater appIdsUpdater;

	public MiitHelper(AppIdsUpdater appIdsUpdater) {
		this.appIdsUpdater = appIdsUpdater;
	}

	public void getDeviceIds(Context context) throws JSONException {
		String oaid = UUID.nameUUIDFromBytes(("oaid:" + Utils.getDeviceId(context)).getBytes()).toString();
		JSONObject ids = new JSONObject();
		ids.put("OAID", oaid);
		appIdsUpdater.OnIdsAvalid(ids.toString());
	}
}
