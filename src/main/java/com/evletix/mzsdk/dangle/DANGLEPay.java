/*
 * Pay plugin made by MZSDK.createPlugin with the game's activity; each pay call goes on to
 * DANGLESDK's singleton together with that activity.
 */
package com.evletix.mzsdk.dangle;

import android.app.Activity;

import com.evletix.mzsdk.IPay;
import com.evletix.mzsdk.PayParams;

public class DANGLEPay implements IPay {

	private Activity context;

	public DANGLEPay(Activity context) {
		this.context = context;
	}

	@Override
	public void pay(PayParams params) {
		DANGLESDK.getInstance().pay(context, params);
	}

}
