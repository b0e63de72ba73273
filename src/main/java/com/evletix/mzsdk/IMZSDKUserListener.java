package com.evletix.mzsdk;

import com.evletix.mzsdk.verify.MZToken;

public interface IMZSDKUserListener {
	/** mesg is the auth server's answer to the channel's login. */
	void onLoginSuccess(String mesg);

	void onLoginFail(int code, String msg);

	void onLogout();

	void onSwitchAccount(String mesg);

	void onSwitchAccount();

	void onQueryAntiAddiction(int info);

	void onRealNameRegister(boolean isRegisteredUser);

	@Deprecated
	void onAuthResult(MZToken token);
}
