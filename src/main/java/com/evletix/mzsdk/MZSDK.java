/*
 * Central singleton of the SDK. setApplicationContext must run first (MZApplication calls it in
 * attachBaseContext) so the meta-data bundle exists. init then stores the activity, builds
 * SDKParams from the channel data and that bundle, and has MZUser and MZPay create their plugins
 * through createPlugin. Plugins report back through the on* methods, which pass each event to the
 * listener set for it and drop it when none is set. Activity lifecycle calls go to an
 * ActivityCallbackAdapter, a do-nothing default until setActivityCallback replaces it.
 */
package com.evletix.mzsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.evletix.mzsdk.plugin.MZPay;
import com.evletix.mzsdk.plugin.MZUser;
import com.evletix.mzsdk.utils.MZHttpUtils;
import com.evletix.mzsdk.utils.PhoneUtils;
import com.zm.h5rt.ZmSdkWrapper;

import org.json.JSONObject;

import java.util.Map;

/**
 * SDK facade: keeps the activity, the channel values and the listeners, creates the channel
 * plugins named in meta-data and passes the plugins' results on to the listeners.
 */
public class MZSDK {
	private static final String TAG = "MZSDK";
	/**
	 * Made by getInstance the first time it finds the field null and returned on every later call.
	 */
	private static MZSDK instance;

	/**
	 * Set by init; createPlugin and runOnMainThread both read it, so both need init to have stored
	 * it.
	 */
	private Activity context;
	private Bundle metaData;
	private SDKParams sdkParams;
	private PhoneUtils phoneUtils;
	/**
	 * Starts empty; getSdkOrderParam returns this same object, so whatever a caller puts into it
	 * is seen by later readers.
	 */
	private JSONObject sdkOrderParam = new JSONObject();
	/**
	 * Uid from the auth server's answer, written by the login thread in onLoginSuccess; null until
	 * an answer carries one.
	 */
	private String spUid;

	private IMZSDKInitListener initListener;
	private IMZSDKUserListener userListener;
	private IMZSDKPayListener payListener;
	private IMZSDKShareListener shareListener;
	/**
	 * A do-nothing default, so the lifecycle forwarders below have a target before any plugin sets
	 * its own.
	 */
	private ActivityCallbackAdapter activityCallback = new ActivityCallbackAdapter();

	public static MZSDK getInstance() {
		if (instance == null) {
			instance = new MZSDK();
		}
		return instance;
	}

	/** Called by the application class, so the meta-data can be read before init. */
	public void setApplicationContext(Context appContext) {
		this.phoneUtils = new PhoneUtils(appContext);
		try {
			// The bundle holds the manifest's application meta-data and is null when none is
			// declared, hence the fallback below.
			metaData = appContext.getPackageManager().getApplicationInfo(
					appContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// With an empty bundle every getString lookup gives null, so createPlugin then makes no
		// plugin and MZUser and MZPay stay without one.
		if (metaData == null) {
			metaData = new Bundle();
		}
	}

	/**
	 * The activity is stored before the plugins are made because createPlugin passes it to their
	 * constructors; sdkParams is also built before that step.
	 */
	public void init(Activity context, Map<String, String> channelData) {
		this.context = context;
		sdkParams = new SDKParams(channelData, metaData);
		MZUser.getInstance().init();
		MZPay.getInstance().init();
	}

	/** Creates the plugin whose class the meta-data names under key, or null when none is named. */
	public Object createPlugin(String key) {
		// Example: meta-data MZ_PAY_PLUGIN set to com.evletix.mzsdk.dangle.DANGLEPay leads to new
		// DANGLEPay(activity).
		String className = metaData.getString(key);
		if (className == null) {
			return null;
		}
		try {
			// The class needs a public constructor taking one Activity; a missing class, a missing
			// constructor or a constructor that throws all end in the log line and a null result.
			return Class.forName(className).getConstructor(Activity.class).newInstance(context);
		} catch (Exception e) {
			Log.e(TAG, "plugin " + className + " could not be created", e);
			return null;
		}
	}

	public Bundle getMetaData() {
		return metaData;
	}

	public SDKParams getSDKParams() {
		return sdkParams;
	}

	public int getAppID() {
		// SDKParams.getInt turns a missing or non-numeric value into 0, so 0 here means the value
		// is unset or unreadable.
		return sdkParams.getInt("MZ_APP_ID");
	}

	public String getAppKey() {
		return sdkParams.getString("MZ_APP_KEY");
	}

	public int getSDKChannel() {
		return sdkParams.getInt("MZ_CHANNEL");
	}

	public String getSubchannel() {
		return sdkParams.getString("MZ_SUB_CHANNEL");
	}

	public String getSDKVersionCode() {
		return sdkParams.getString("MZ_SDK_VERSION_CODE");
	}

	public PhoneUtils getPhoneUtils() {
		return phoneUtils;
	}

	public JSONObject getSdkOrderParam() {
		return sdkOrderParam;
	}

	public String getSpUid() {
		return spUid;
	}

	public void runOnMainThread(Runnable runnable) {
		// Posts to the stored activity's UI thread, or runs at once when already on it.
		context.runOnUiThread(runnable);
	}

	public void setSDKInitListener(IMZSDKInitListener listener) {
		this.initListener = listener;
	}

	public void setSDKUserListener(IMZSDKUserListener listener) {
		this.userListener = listener;
	}

	public void setSDKPayListener(IMZSDKPayListener listener) {
		this.payListener = listener;
	}

	public void setSDKShareListener(IMZSDKShareListener listener) {
		this.shareListener = listener;
	}

	public void setActivityCallback(ActivityCallbackAdapter callback) {
		this.activityCallback = callback;
	}

	public void onInitSuccess(InitResult result) {
		if (initListener != null) {
			initListener.onInitSuccess(result);
		}
	}

	/** The channel's login blob is verified by the auth server before the game hears of it. */
	public void onLoginSuccess(final String loginResult) {
		// Android forbids network calls on the main thread, so the auth post runs on its own
		// thread; the listener calls below therefore arrive on that thread, not the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String answer = MZHttpUtils.httpPost(ZmSdkWrapper.AUTH_URL, loginResult);
				// MZHttpUtils gives an empty string for any failed request or non-200 status,
				// which is reported as login failure code 2.
				if (answer.isEmpty()) {
					onLoginFail(2, "auth request failed");
					return;
				}
				try {
					// Expects an answer shaped like {"userdata":{"uid":...}}; when that path is
					// missing spUid keeps its earlier value and the login still counts as a
					// success.
					spUid = new JSONObject(answer).getJSONObject("userdata").getString("uid");
				} catch (Exception e) {
					Log.w(TAG, "auth answer without uid");
				}
				if (userListener != null) {
					// The game receives the auth server's whole answer, not the channel's original
					// login blob.
					userListener.onLoginSuccess(answer);
				}
			}
		}).start();
	}

	public void onLoginFail(int code, String msg) {
		if (userListener != null) {
			userListener.onLoginFail(code, msg);
		}
	}

	public void onLogout() {
		if (userListener != null) {
			userListener.onLogout();
		}
	}

	public void onSwitchAccount(String msg) {
		if (userListener != null) {
			userListener.onSwitchAccount(msg);
		}
	}

	public void onPaySuccess(PayResult result) {
		if (payListener != null) {
			payListener.onPaySuccess(result);
		}
	}

	public void onPayFail(int code, String msg) {
		if (payListener != null) {
			payListener.onPayFail(code, msg);
		}
	}

	public void onShareResult(boolean isSuccess, ShareParams params) {
		if (shareListener != null) {
			shareListener.onShareResult(isSuccess, params);
		}
	}

	/**
	 * Each lifecycle method below passes the call straight to whatever activityCallback holds now.
	 */
	public void onCreate() {
		activityCallback.onCreate();
	}

	public void onPause() {
		activityCallback.onPause();
	}

	public void onResume() {
		activityCallback.onResume();
	}

	public void onStop() {
		activityCallback.onStop();
	}

	public void onRestart() {
		activityCallback.onRestart();
	}

	public void onDestroy() {
		activityCallback.onDestroy();
	}

	public void onNewIntent(Intent intent) {
		activityCallback.onNewIntent(intent);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		activityCallback.onActivityResult(requestCode, resultCode, data);
	}
}
