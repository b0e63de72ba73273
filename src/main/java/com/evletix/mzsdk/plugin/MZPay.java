package com.evletix.mzsdk.plugin;

import com.evletix.mzsdk.IPay;
import com.evletix.mzsdk.MZSDK;
import com.evletix.mzsdk.PayParams;
import com.evletix.mzsdk.a.Order;
import com.evletix.mzsdk.a.OrderCreator;

/**
 * Payment: the order server makes an order first, then the channel's pay plugin named in
 * meta-data (MZ_PAY_PLUGIN) is given it on the main thread.
 */
public class MZPay {
	private static MZPay instance;

	private IPay payPlugin;

	public static MZPay getInstance() {
		if (instance == null) {
			instance = new MZPay();
		}
		return instance;
	}

	public void init() {
		payPlugin = (IPay) MZSDK.getInstance().createPlugin("MZ_PAY_PLUGIN");
	}

	public void pay(final PayParams params) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Order order = OrderCreator.createOrder(params);
				if (order == null || payPlugin == null) {
					MZSDK.getInstance().onPayFail(1, "no order");
					return;
				}
				params.setOrderID(order.getOrderID());
				MZSDK.getInstance().runOnMainThread(new Runnable() {
					@Override
					public void run() {
						payPlugin.pay(params);
					}
				});
			}
		}).start();
	}
}
