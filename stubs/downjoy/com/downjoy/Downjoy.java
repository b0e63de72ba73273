/*
 * STAND-IN for the Downjoy channel SDK (a sign-in and billing service that no registry serves).
 * Only the members DANGLESDK calls. Its dialogs show nothing: each answers at once through its
 * callback with Downjoy's status codes (2000 success, 2001 failure, 2002 cancel) and logs under
 * the tag "Downjoy" what it was asked. Login succeeds with the stand-in's account unless a test
 * sets another status; payment answers unpaid unless a test sets it to paid; the exit dialog never
 * confirms.
 */
package com.downjoy;

import android.app.Activity;
import android.util.Log;

import java.util.UUID;

public class Downjoy {
	public static final int SUCCESS = 2000;
	public static final int FAILURE = 2001;
	public static final int CANCEL = 2002;
	private static final String TAG = "Downjoy";

	private static Downjoy instance;
	private static int loginStatus = SUCCESS;
	private static boolean paid = false;

	private LogoutListener logoutListener;

	public static Downjoy getInstance() {
		if (instance == null) {
			instance = new Downjoy();
		}
		return instance;
	}

	/** For tests: the status the next login dialogs answer with. */
	public static void setLoginStatus(int status) {
		loginStatus = status;
	}

	/** For tests: whether the payment dialog answers paid. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	/** Stands for the user logging out in Downjoy's own menu. */
	public void logoutFromMenu() {
		Log.i(TAG, "logoutFromMenu");
		if (logoutListener != null) {
			logoutListener.onLogoutSuccess();
		}
	}

	public void showDownjoyIconAfterLogined(boolean show) {
	}

	public void setInitLocation(int location) {
	}

	public void setLogoutListener(LogoutListener listener) {
		this.logoutListener = listener;
	}

	public void pause() {
	}

	public void resume(Activity activity) {
	}

	public void destroy() {
		Log.i(TAG, "destroy");
	}

	public void openLoginDialog(Activity activity, CallbackListener<LoginInfo> listener) {
		Log.i(TAG, "openLoginDialog");
		String msg = loginStatus == SUCCESS ? "ok" : "login not done";
		listener.callback(loginStatus, new LoginInfo(msg, "10001", "dj_player", "Player",
				UUID.randomUUID().toString(), ""));
	}

	public void logout(Activity activity) {
		Log.i(TAG, "logout");
	}

	public void openPaymentDialog(Activity activity, float money, String productName, String body,
			String transNo, String extraInfo, String zoneId, String zoneName, String roleId,
			String roleName, CallbackListener<String> listener) {
		Log.i(TAG, "openPaymentDialog " + money + " " + productName + " " + body + " " + transNo
				+ " " + extraInfo + " " + zoneId + " " + zoneName + " " + roleId + " " + roleName);
		if (paid) {
			listener.callback(SUCCESS, transNo);
		} else {
			listener.callback(FAILURE, "unpaid");
		}
	}

	public void openExitDialog(Activity activity, CallbackListener<String> listener) {
		Log.i(TAG, "openExitDialog");
		listener.callback(CANCEL, "cancel");
	}

	public void openMemberCenterDialog(Activity activity) {
		Log.i(TAG, "openMemberCenterDialog");
	}

	public void submitGameRoleData(String zoneId, String zoneName, String roleId, String roleName,
			String roleCTime, String roleLevelMTime, String roleLevel, ResultListener listener) {
		Log.i(TAG, "submitGameRoleData " + zoneId + " " + zoneName + " " + roleId + " " + roleName
				+ " " + roleLevel);
		listener.onResult(Boolean.TRUE);
	}
}
