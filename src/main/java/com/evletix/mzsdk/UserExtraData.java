/*
 * Role and server data a game submits through MZUser.submitExtraData, which hands it to the user
 * plugin. dataType, moneyNum and partyName can be set but not read back here; the other fields
 * have getters.
 */
package com.evletix.mzsdk;

public class UserExtraData {
	/**
	 * 0 unless set; the code gives no meaning to any value.
	 */
	private int dataType;
	private int moneyNum;
	private String partyName;
	private String roleID;
	private String roleName;
	private String roleLevel;
	/**
	 * An int here, while PayParams and RoleParams keep their server or zone ids as text.
	 */
	private int serverID;
	private String serverName;
	/**
	 * Plain longs; the code fixes no unit for these times, so game and plugin must agree on one.
	 */
	private long roleCTime;
	private long roleLevelMTime;

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setMoneyNum(int moneyNum) {
		this.moneyNum = moneyNum;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public String getRoleID() {
		return roleID;
	}

	public void setRoleID(String roleID) {
		this.roleID = roleID;
	}

	public String getRoleName() {
		return roleName;
	}

	public void setRoleName(String roleName) {
		this.roleName = roleName;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public int getServerID() {
		return serverID;
	}

	public void setServerID(int serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public long getRoleCTime() {
		return roleCTime;
	}

	public void setRoleCTime(long roleCTime) {
		this.roleCTime = roleCTime;
	}

	public long getRoleLevelMTime() {
		return roleLevelMTime;
	}

	public void setRoleLevelMTime(long roleLevelMTime) {
		this.roleLevelMTime = roleLevelMTime;
	}
}
