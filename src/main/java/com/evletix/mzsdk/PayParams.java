/*
 * Order request the game fills in and hands to MZPay.pay. The order server makes an order from it
 * first; MZPay then writes the order's id into orderID before the channel's pay plugin receives
 * the object on the main thread. Several fields, among them ratio, roleLevel, vip and
 * payNotifyUrl, can be set but not read back through this class.
 */
package com.evletix.mzsdk;

public class PayParams {
	private String productId;
	private String productName;
	private String productDesc;
	private int price;
	private int ratio;
	/**
	 * Quantity bought, 0 unless set.
	 */
	private int buyNum;
	private String serverId;
	private String serverName;
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String vip;
	private String extension;
	private String payNotifyUrl;
	/**
	 * Null until MZPay.pay copies the order server's id in.
	 */
	private String orderID;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDesc() {
		return productDesc;
	}

	public void setProductDesc(String productDesc) {
		this.productDesc = productDesc;
	}

	/** In fen (1/100 yuan). */
	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public void setRatio(int ratio) {
		this.ratio = ratio;
	}

	public int getBuyNum() {
		return buyNum;
	}

	public void setBuyNum(int buyNum) {
		this.buyNum = buyNum;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public void setRoleLevel(int roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public void setPayNotifyUrl(String payNotifyUrl) {
		this.payNotifyUrl = payNotifyUrl;
	}

	public String getOrderID() {
		return orderID;
	}

	/**
	 * Called by MZPay on its worker thread once an order exists, before the plugin call is posted
	 * to the main thread.
	 */
	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}
}
