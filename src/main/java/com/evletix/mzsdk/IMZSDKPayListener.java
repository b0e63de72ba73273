/*
 * Pay outcome callbacks, reached through MZSDK.onPaySuccess and MZSDK.onPayFail.
 */
package com.evletix.mzsdk;

public interface IMZSDKPayListener {
	void onPaySuccess(PayResult result);

	void onPayFail(int status, String msg);
}
