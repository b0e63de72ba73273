/*
 * Builds the device part of an order, a new JSON object each call with brand, model and Android
 * release taken from Build.
 */
package com.evletix.mzsdk.data;

import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

public class MZSDKData {
	/** The phone's facts that an order carries. */
	public static JSONObject makeDeviceInfo() throws JSONException {
		JSONObject device = new JSONObject();
		device.put("brand", Build.BRAND);
		device.put("model", Build.MODEL);
		device.put("osver", Build.VERSION.RELEASE);
		return device;
	}
}
