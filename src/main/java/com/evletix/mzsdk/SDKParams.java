package com.evletix.mzsdk;

import android.os.Bundle;

import java.util.Map;

/**
 * The channel values: those the game's launch JSON gave first, then the app's meta-data.
 */
public class SDKParams {
	private final Map<String, String> channelData;
	private final Bundle metaData;

	public SDKParams(Map<String, String> channelData, Bundle metaData) {
		this.channelData = channelData;
		this.metaData = metaData;
	}

	public String getString(String key) {
		if (channelData != null && channelData.containsKey(key)) {
			return channelData.get(key);
		}
		Object value = metaData.get(key);
		return value == null ? null : String.valueOf(value);
	}

	/** 0 when the value is missing or not a number. */
	public int getInt(String key) {
		try {
			return Integer.parseInt(getString(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
