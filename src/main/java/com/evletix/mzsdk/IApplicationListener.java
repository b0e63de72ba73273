/*
 * Interface through which MZApplication passes the application's attach, create and
 * configuration-change events to a proxy class named in meta-data.
 */
package com.evletix.mzsdk;

import android.content.Context;
import android.content.res.Configuration;

/** Receives the application's events from MZApplication. */
public interface IApplicationListener {
	void onProxyAttachBaseContext(Context applicationContext);

	void onProxyCreate();

	void onProxyConfigurationChanged(Configuration newConfig);
}
