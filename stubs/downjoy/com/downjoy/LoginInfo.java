/* STAND-IN for the Downjoy SDK's login result (see Downjoy.java). */
package com.downjoy;

public class LoginInfo {
	private final String msg;
	private final String umid;
	private final String userName;
	private final String nickName;
	private final String token;
	private final String checkTokenUrl;

	public LoginInfo(String msg, String umid, String userName, String nickName, String token,
			String checkTokenUrl) {
		this.msg = msg;
		this.umid = umid;
		this.userName = userName;
		this.nickName = nickName;
		this.token = token;
		this.checkTokenUrl = checkTokenUrl;
	}

	public String getMsg() {
		return msg;
	}

	public String getUmid() {
		return umid;
	}

	public String getUserName() {
		return userName;
	}

	public String getNickName() {
		return nickName;
	}

	public String getToken() {
		return token;
	}

	public String getCheckTokenUrl() {
		return checkTokenUrl;
	}
}
