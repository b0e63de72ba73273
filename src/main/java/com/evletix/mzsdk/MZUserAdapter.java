package com.evletix.mzsdk;

/**
 * Base of a channel's user plugin: the calls MZUser passes on, doing nothing unless overridden.
 */
public abstract class MZUserAdapter {
	public abstract boolean isSupportMethod(String methodName);

	public void login() {
	}

	public void switchLogin() {
	}

	public void logout() {
	}

	public void exit() {
	}

	public boolean showAccountCenter() {
		return false;
	}

	public void submitExtraData(UserExtraData extraData) {
	}

	public void report(RoleParams roleInfo) {
	}

	public void queryAntiAddiction() {
	}

	public void realNameRegister() {
	}
}
