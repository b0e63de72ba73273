/*
 * Implements IApplicationListener with empty bodies, so the attach, create, configuration-change
 * and terminate callbacks all do nothing.
 */
package com.zm.h5rt;

import android.content.Context;
import android.content.res.Configuration;

import com.evletix.mzsdk.IApplicationListener;

public class GameProxyApplication implements IApplicationListener{

    @Override
	public void onProxyAttachBaseContext(Context applicationContext)
    {
    }

    @Override
	public void onProxyCreate() {

    }

	@Override
	public void onProxyConfigurationChanged(Configuration newConfig)
    {
        
    }

	public void onProxyTerminate()
    {
    }
}
