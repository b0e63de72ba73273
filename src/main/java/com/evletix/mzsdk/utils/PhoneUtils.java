package com.evletix.mzsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PhoneUtils {
	private final Context context;

	public PhoneUtils(Context context) {
		this.context = context;
	}

	/** One id for this install, made on first use and kept in preferences. */
	public String makeZmUid() {
		SharedPreferences prefs = context.getSharedPreferences("mzsdk", Context.MODE_PRIVATE);
		String zmuid = prefs.getString("zmuid", null);
		if (zmuid == null) {
			zmuid = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString("zmuid", zmuid).commit();
		}
		return zmuid;
	}
}
