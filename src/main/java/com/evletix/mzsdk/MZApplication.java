package com.evletix.mzsdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Log;

/**
 * The app's application class: gives MZSDK the application context as the app starts and hands
 * the application's events to the IApplicationListener named in meta-data.
 */
public class MZApplication extends Application {
	private IApplicationListener listener;

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		MZSDK.getInstance().setApplicationContext(this);
		String className = MZSDK.getInstance().getMetaData().getString("MZ_APPLICATION_PROXY");
		if (className != null) {
			try {
				listener = (IApplicationListener) Class.forName(className).getConstructor().newInstance();
			} catch (Exception e) {
				Log.e("MZSDK", "application listener " + className + " could not be created", e);
			}
		}
		if (listener != null) {
			listener.onProxyAttachBaseContext(this);
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (listener != null) {
			listener.onProxyCreate();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (listener != null) {
			listener.onProxyConfigurationChanged(newConfig);
		}
	}
}
