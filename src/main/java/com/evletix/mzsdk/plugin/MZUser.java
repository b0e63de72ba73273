/*
 * Singleton front for the user plugin. init, called from MZSDK.init, asks createPlugin for the
 * class under MZ_USER_PLUGIN. Each later call first checks for a null plugin, so before init or
 * with no plugin named the void calls do nothing, and isSupport and showAccountCenter return
 * false.
 */
package com.evletix.mzsdk.plugin;

import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.MZUserAdapter;
import com.evletix.mzsdk.RoleParams;
import com.evletix.mzsdk.UserExtraData;

/**
 * The user functions of the channel plugin named in meta-data (MZ_USER_PLUGIN). Without one,
 * nothing is supported and every call does nothing.
 */
public class MZUser {
	private static MZUser instance;

	private MZUserAdapter userPlugin;

	public static MZUser getInstance() {
		if (instance == null) {
			instance = new MZUser();
		}
		return instance;
	}

	public void init() {
		// A named class that is not an MZUserAdapter makes this cast throw ClassCastException
		// inside MZSDK.init; a null result passes the cast.
		userPlugin = (MZUserAdapter) MZSDK.getInstance().createPlugin("MZ_USER_PLUGIN");
	}

	public boolean isSupport(String methodName) {
		// Example: with no plugin, isSupport("logout") gives false without asking anything.
		return userPlugin != null && userPlugin.isSupportMethod(methodName);
	}

	public void login() {
		if (userPlugin != null) {
			userPlugin.login();
		}
	}

	public void switchLogin() {
		if (userPlugin != null) {
			userPlugin.switchLogin();
		}
	}

	public void logout() {
		if (userPlugin != null) {
			userPlugin.logout();
		}
	}

	public void exit() {
		if (userPlugin != null) {
			userPlugin.exit();
		}
	}

	public boolean showAccountCenter() {
		// false both when no plugin exists and when the plugin's showAccountCenter gives false.
		return userPlugin != null && userPlugin.showAccountCenter();
	}

	public void submitExtraData(UserExtraData extraData) {
		if (userPlugin != null) {
			userPlugin.submitExtraData(extraData);
		}
	}

	public void report(RoleParams roleInfo) {
		if (userPlugin != null) {
			userPlugin.report(roleInfo);
		}
	}

	public void queryAntiAddiction() {
		if (userPlugin != null) {
			userPlugin.queryAntiAddiction();
		}
	}

	public void realNameRegister() {
		if (userPlugin != null) {
			userPlugin.realNameRegister();
		}
	}
}
