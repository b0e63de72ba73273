/*
 * Callbacks through which MZSDK.onInitSuccess reports the end of init.
 */
package com.evletix.mzsdk;

public interface IMZSDKInitListener {
	void onInitSuccess(InitResult initResult);

	void onInitFail(int code, String msg);
}
