/*
 * Order made by the order server: its id, a reserved JSON object, a url and a pay type, fixed at
 * construction. Only the id can be read; MZPay copies it into PayParams.
 */
package com.evletix.mzsdk.a;

import org.json.JSONObject;

/** An order made by the order server. */
public class Order {
	private final String orderID;
	private final JSONObject reserved;
	private final String url;
	private final int payType;

	public Order(String orderID, JSONObject reserved, String url, int payType) {
		this.orderID = orderID;
		this.reserved = reserved;
		this.url = url;
		this.payType = payType;
	}

	public String getOrderID() {
		return orderID;
	}
}
