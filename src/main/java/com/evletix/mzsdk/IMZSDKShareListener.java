/*
 * Share outcome callback, reached through MZSDK.onShareResult with the game's own params.
 */
package com.evletix.mzsdk;

public interface IMZSDKShareListener {
	void onShareResult(boolean isSuccess, ShareParams shareParams);
}
