/*
 * Bridges the Downjoy channel SDK to MZSDK through one lazily created shared instance. initSDK
 * must run first: it gets the Downjoy object, reports init success, and installs a logout listener
 * and activity lifecycle callbacks. Until then, or after onDestroy clears it, downjoy is null and
 * the public methods do nothing. login opens the channel dialog and, on success, sets state to
 * StateLogined and hands MZSDK a Base64 JSON login payload. pay only runs in that state and opens
 * the login dialog otherwise. report stores the role, and a later pay reuses its zone and role
 * fields.
 */
package com.evletix.mzsdk.dangle;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.downjoy.CallbackListener;
import com.downjoy.Downjoy;
import com.downjoy.LoginInfo;
import com.downjoy.LogoutListener;
import com.downjoy.ResultListener;
import com.evletix.mzsdk.ActivityCallbackAdapter;
import com.evletix.mzsdk.InitResult;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.PayResult;
import com.evletix.mzsdk.RoleParams;
import com.evletix.mzsdk.SDKParams;
import com.evletix.mzsdk.UserExtraData;
import com.evletix.mzsdk.utils.Base64;

import org.json.JSONException;
import org.json.JSONObject;

public class DANGLESDK {

	private static final String TAG = DANGLESDK.class.getSimpleName();

	enum SDKState {
		StateDefault, StateIniting, StateInited, StateLogin, StateLogined;
	}

	private static DANGLESDK instance = null;

	/**
	 * The shown code only assigns StateLogined, when login succeeds, and StateInited, on logout;
	 * the other values are never set here.
	 */
	private SDKState state = SDKState.StateDefault;

	public static DANGLESDK getInstance() {
		if (instance == null) {
			instance = new DANGLESDK();
		}
		return instance;
	}

	/**
	 * Holds the last Activity passed to initSDK, pay, login or onGameExit; logout,
	 * showAccountCenter and onResume reuse it.
	 */
	private Activity context;

	private Downjoy downjoy;

	/**
	 * Kept so the asynchronous pay callback can copy product fields into the PayResult.
	 */
	private PayParams payParams;

	/**
	 * Set by report and read by pay, where it overrides the zone and role taken from PayParams.
	 */
	private RoleParams currRole;

	public void initSDK(Activity context, SDKParams params) {
		this.context = context;
		downjoy = Downjoy.getInstance();
		// If no Downjoy object is returned, MZSDK gets no init result and no listeners are
		// installed.
		if (downjoy != null) {
			MZSDK.getInstance().onInitSuccess(new InitResult(true));
			downjoy.showDownjoyIconAfterLogined(true);
			// 悬浮图标初始位置
			downjoy.setInitLocation(4);
			downjoy.setLogoutListener(new LogoutListener() {

				@Override
				public void onLogoutSuccess() {
					// After a channel-side logout, state drops to StateInited. With the
					// ZMSCREORIEN metadata key, MZSDK is told of an account switch; without it,
					// logout() runs, which notifies MZSDK and reopens the login dialog.
					state = SDKState.StateInited;
					if (MZSDK.getInstance().getMetaData()
							.containsKey("ZMSCREORIEN")) {// 横屏
						MZSDK.getInstance().onSwitchAccount("succ");
					} else {
						logout();
					}
				}

				@Override
				public void onLogoutError(String msg) {

				}

			});
			MZSDK.getInstance().setActivityCallback(
					new ActivityCallbackAdapter() {

						@Override
						public void onDestroy() {
							super.onDestroy();
							// Clearing the field turns every later call into a no-op until initSDK
							// runs again.
							if (downjoy != null) {
								downjoy.destroy();
								downjoy = null;
							}
						}

						@Override
						public void onPause() {
							super.onPause();
							if (downjoy != null) {
								downjoy.pause();
							}
						}

						@Override
						public void onResume() {
							super.onResume();
							if (downjoy != null) {
								downjoy.resume(context);
							}
						}

						@Override
						public void onBackPressed() {
							// super is not called; back press only opens the exit dialog.
							onGameExit(context);
						}
					});
		}
	}

	public void pay(final Activity context, PayParams data) {
		this.context = context;
		this.payParams = data;
		// Without a logged-in state the payment is not shown; the login dialog opens instead, and
		// the payment is not retried afterwards.
		if (state == SDKState.StateLogined) {
			if (downjoy != null) {

				String productName = data.getProductName();
				String body = data.getProductDesc();
				String transNo = data.getOrderID();
				// Example: a price of 650 gives 6.5f.
				float paySum = data.getPrice() / 100f;
				String extraInfo = data.getExtension();

				// zoneID has no default, while zoneName, roleID and roleName fall back to "001",
				// "1" and "001" when empty.
				String zoneID = data.getServerId();
				String zoneName = "001";
				if (!TextUtils.isEmpty(data.getServerName())) {
					zoneName = data.getServerName();
				}

				String roleID = "1";
				if (!TextUtils.isEmpty(data.getRoleId())) {
					roleID = data.getRoleId();
				}

				String roleName = "001";
				if (!TextUtils.isEmpty(data.getRoleName())) {
					roleName = data.getRoleName();
				}
				// A reported role replaces all four values, so an empty zone id becomes "1" here
				// even if PayParams had one; a zone name of "无" counts as empty.
				if (currRole != null) {
					if (TextUtils.isEmpty(currRole.getZoneId())) {
						zoneID = "1";
					} else {
						zoneID = currRole.getZoneId();
					}

					if (TextUtils.isEmpty(currRole.getZoneName())
							|| "无".equals(currRole.getZoneName())) {
						zoneName = "001";
					} else {
						zoneName = currRole.getZoneName();
					}

					if (TextUtils.isEmpty(currRole.getRoleId())) {
						roleID = "1";
					} else {
						roleID = currRole.getRoleId();
					}

					if (TextUtils.isEmpty(currRole.getRoleName())) {
						roleName = "001";
					} else {
						roleName = currRole.getRoleName();
					}
				}
				downjoy.openPaymentDialog(context, paySum, productName, body,
						transNo, extraInfo, zoneID, zoneName, roleID, roleName,
						new CallbackListener<String>() {

							@Override
							public void callback(int status_, String data_) {
								Log.d(TAG, "PAYRET status_:" + status_
										+ " data_:" + data_);
								// 2000 reports success; 2001 and 2002 both report failure code 11
								// with the channel message; any other status is only logged.
								if (status_ == 2000) {
									PayResult result = new PayResult();
									// payParams is read when the callback fires, so a second pay
									// call before then changes which product is reported.
									if (payParams != null) {
										result.setProductID(payParams
												.getProductId());
										result.setProductName(payParams
												.getProductName());
										result.setExtension(payParams
												.getExtension());
									}
									MZSDK.getInstance().onPaySuccess(result);
								} else if (status_ == 2001) {
									MZSDK.getInstance().onPayFail(
											11, "pay failed msg:"
													+ data_);
								} else if (status_ == 2002) {
									MZSDK.getInstance().onPayFail(
											11, "pay failed msg:"
													+ data_);
								}
							}
						});
			}
		} else {
			login(context);
		}

	}

	public void login(final Activity context) {
		this.context = context;
		if (downjoy != null) {
			downjoy.openLoginDialog(context, new CallbackListener<LoginInfo>() {

				@Override
				public void callback(int status_, LoginInfo data_) {
					Log.d(TAG, "loginret status_:" + status_ + " msg_:"
							+ (data_ != null ? data_.getMsg() : null));
					// Results with null data are ignored. 2001 reports failure only when not
					// logged in and without the ZMSCREORIEN key. 2002, when not logged in, reports
					// an account switch with that key and a failure without it.
					if ((status_ == 2000)
							&& (data_ != null)) {
						state = SDKState.StateLogined;
						String loginres = encodeLoginResult(data_);
						Log.d(TAG, "loginres length:" + loginres.length());
						MZSDK.getInstance().onLoginSuccess(loginres);
					} else if ((status_ == 2001)
							&& (data_ != null)) {
						if (state != SDKState.StateLogined
								&& !MZSDK.getInstance().getMetaData()
										.containsKey("ZMSCREORIEN")) {
							MZSDK.getInstance().onLoginFail(
									5, data_.getMsg());
						}
					} else if ((status_ == 2002)
							&& (data_ != null)) {
						if (state != SDKState.StateLogined) {
							if (MZSDK.getInstance().getMetaData()
									.containsKey("ZMSCREORIEN")) {// 横屏
								MZSDK.getInstance().onSwitchAccount("succ");
							} else {
								MZSDK.getInstance().onLoginFail(
										5, data_.getMsg());
							}
						}
					}
				}

			});
		}
	}

	/**
	 * Builds
	 * {"app":{appid,appkey,sdkid,zmuid},"sdk":{channlesdkver,umid,username,nickname,token,checkTokenUrl}},
	 * then Base64-encodes its bytes. On a JSONException the partly built object is dropped and
	 * result stays as initialised.
	 */
	private String encodeLoginResult(LoginInfo data_) {
		int sdkid = MZSDK.getInstance().getSDKChannel();
		int gameid = MZSDK.getInstance().getAppID();
		String appkey = MZSDK.getInstance().getAppKey();

		String zmuid = MZSDK.getInstance().getPhoneUtils().makeZmUid();

		String result = "";
		try {
			JSONObject params = new JSONObject();
			JSONObject app_param = new JSONObject();
			app_param.put("appid", gameid);
			app_param.put("appkey", appkey);
			app_param.put("sdkid", sdkid);
			app_param.put("zmuid", zmuid);
			params.put("app", app_param);

			String umid = data_.getUmid();
			String username = data_.getUserName();
			String nickname = data_.getNickName();
			String token = data_.getToken();
			String checkTokenUrl = data_.getCheckTokenUrl();

			JSONObject sdk_param = new JSONObject();
			// 渠道SDK特有的登录数据
			sdk_param.put("channlesdkver", MZSDK.getInstance()
					.getSDKVersionCode());
			sdk_param.put("umid", umid);
			sdk_param.put("username", username);
			sdk_param.put("nickname", nickname);
			sdk_param.put("token", token);
			sdk_param.put("checkTokenUrl", checkTokenUrl);
			params.put("sdk", sdk_param);
			result = params.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getBytes() without a charset uses the platform default encoding.
		return Base64.encode(result.getBytes());
	}

	/**
	 * The order matters: the channel is logged out and state reset before MZSDK hears of the
	 * logout, and the login dialog is reopened last so the player is prompted again.
	 */
	public void logout() {
		if (downjoy != null) {
			downjoy.logout(context);
			state = SDKState.StateInited;
			MZSDK.getInstance().onLogout();
			login(context);
		}
	}

	public void onGameExit(final Activity context) {
		this.context = context;
		if (downjoy != null) {
			downjoy.openExitDialog(context, new CallbackListener<String>() {

				@Override
				public void callback(int status_, String data_) {
					// Only status 2000 ends the game by finishing the activity and ending the
					// process; any other status leaves it running.
					if (2000 == status_) {
						context.finish();
						System.exit(0);
						android.os.Process.killProcess(android.os.Process
								.myPid());
					}
				}

			});
			Log.d(TAG, "onGameExit...");
		}
	}

	public void report(Activity context, RoleParams role) {
		// The role is stored even when downjoy is null, so a later pay can still use it.
		this.currRole = role;
		if (downjoy != null) {
			Log.d(TAG, "report start");
			String zoneID = "1";
			if (TextUtils.isEmpty(role.getZoneId())) {
				zoneID = "1";
			} else {
				zoneID = role.getZoneId();
			}

			String zoneName = "001";
			if (TextUtils.isEmpty(role.getZoneName())
					|| "无".equals(role.getZoneName())) {
				zoneName = "001";
			} else {
				zoneName = role.getZoneName();
			}

			String roleID = "1";
			if (TextUtils.isEmpty(role.getRoleId())) {
				roleID = "1";
			} else {
				roleID = role.getRoleId();
			}

			String roleName = "001";
			if (TextUtils.isEmpty(role.getRoleName())) {
				roleName = "001";
			} else {
				roleName = role.getRoleName();
			}

			// Creation and level-change times are both set to the current time in milliseconds,
			// not taken from the role.
			String roleCTime = System.currentTimeMillis() + "";
			String roleLevelMTime = System.currentTimeMillis() + "";
			String roleLevel = role.getRoleLevel();

			downjoy.submitGameRoleData(zoneID, zoneName, roleID, roleName,
					roleCTime, roleLevelMTime, roleLevel,
					new ResultListener() {

						@Override
						public void onResult(Object paramObject) {
							Boolean isSuccess = (Boolean) paramObject;
							Log.d(TAG, "report onResult:" + isSuccess);
						}

					});
			Log.d(TAG, "report end");
		}
	}

	/**
	 * Passes the extra data through without the empty-value defaults used in report, and does not
	 * update currRole.
	 */
	public void SubmitExtendData(Activity context, UserExtraData extraData) {
		if (downjoy != null) {
			Log.d(TAG, "SubmitExtendData start");
			String zoneID = extraData.getServerID() + "";
			String zoneName = extraData.getServerName();
			String roleID = extraData.getRoleID();
			String roleName = extraData.getRoleName();
			String roleCTime = extraData.getRoleCTime() + "";
			String roleLevelMTime = extraData.getRoleLevelMTime() + "";
			String roleLevel = extraData.getRoleLevel();
			downjoy.submitGameRoleData(zoneID, zoneName, roleID, roleName,
					roleCTime, roleLevelMTime, roleLevel,
					new ResultListener() {
						@Override
						public void onResult(Object paramObject) {
							Boolean isSuccess = (Boolean) paramObject;
							Log.d(TAG, "SubmitExtendData onResult:"
									+ isSuccess);
						}
					});
			Log.d(TAG, "SubmitExtendData end");
		}
	}

	/**
	 * Returns false when initSDK has not run or onDestroy cleared the SDK; otherwise opens the
	 * member center on the stored Activity.
	 */
	public boolean showAccountCenter() {
		if (downjoy == null)
			return false;
		downjoy.openMemberCenterDialog(context);
		return true;
	}

}
