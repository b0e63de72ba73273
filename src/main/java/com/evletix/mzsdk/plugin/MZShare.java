package com.evletix.mzsdk.plugin;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.ShareParams;

/** Sharing: this channel has no share plugin, so every share is reported as failed. */
public class MZShare {
	private static MZShare instance;

	public static MZShare getInstance() {
		if (instance == null) {
			instance = new MZShare();
		}
		return instance;
	}

	public void share(ShareParams params) {
		MZSDK.getInstance().onShareResult(false, params);
	}
}
