/*
 * Exposes DANGLESDK to MZSDK through MZUserAdapter: the constructor stores the Activity and runs
 * initSDK with MZSDK's SDK params, so the channel is ready before any other call. Each override
 * forwards to the shared DANGLESDK instance with that Activity. isSupportMethod checks names
 * against a fixed list.
 */
package com.evletix.mzsdk.dangle;

import android.app.Activity;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.MZUserAdapter;
import com.evletix.mzsdk.RoleParams;
import com.evletix.mzsdk.UserExtraData;
import com.evletix.mzsdk.utils.Arrays;

public class DANGLEUser extends MZUserAdapter {

	/**
	 * isSupportMethod answers from this list alone, so a name must match exactly to count; "pay"
	 * is not in it.
	 */
	private String[] supportedMethods = { "login", "submitExtraData", "exit",
			"report", "logout", "showAccountCenter" };

	private Activity context;

	public DANGLEUser(Activity context) {
		this.context = context;
		DANGLESDK.getInstance().initSDK(context,
				MZSDK.getInstance().getSDKParams());
	}

	@Override
	public boolean isSupportMethod(String methodName) {
		return Arrays.contain(supportedMethods,
				methodName);
	}

	@Override
	public void login() {
		DANGLESDK.getInstance().login(context);
	}

	@Override
	public void exit() {
		DANGLESDK.getInstance().onGameExit(context);
	}

	@Override
	public boolean showAccountCenter() {
		return DANGLESDK.getInstance().showAccountCenter();
	}

	@Override
	public void logout() {
		DANGLESDK.getInstance().logout();
	}

	@Override
	public void submitExtraData(UserExtraData extraData) {
		DANGLESDK.getInstance().SubmitExtendData(context, extraData);
	}

	@Override
	public void report(RoleParams roleInfo) {
		DANGLESDK.getInstance().report(context, roleInfo);
	}

}
