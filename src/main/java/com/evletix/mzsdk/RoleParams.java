/*
 * Role facts a game passes to MZUser.report, which hands them to the user plugin's report. Every
 * field is a String, level and power included, so any number arrives as text. Only zone id, zone
 * name, role id, role name and level have getters; toString prints all sixteen fields.
 */
package com.evletix.mzsdk;

public class RoleParams {
	private String type;
	private String zoneId;
	private String zoneName;
	private String roleId;
	private String roleName;
	private String professionId;
	private String profession;
	private String gender;
	/**
	 * Text here, while PayParams keeps its role level as an int, so moving a level between them
	 * needs a parse or String.valueOf.
	 */
	private String roleLevel;
	/**
	 * Text like every other field, so a numeric power has to be turned into a string before it is
	 * set.
	 */
	private String power;
	private String vip;
	private String partyId;
	private String partyName;
	private String partyRoleId;
	private String partyRoleName;
	/**
	 * One String; the code gives it no list format of its own.
	 */
	private String friendlist;

	public void setType(String type) {
		this.type = type;
	}

	public String getZoneId() {
		return zoneId;
	}

	public void setZoneId(String zoneId) {
		this.zoneId = zoneId;
	}

	public String getZoneName() {
		return zoneName;
	}

	public void setZoneName(String zoneName) {
		this.zoneName = zoneName;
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

	public void setProfessionId(String professionId) {
		this.professionId = professionId;
	}

	public void setProfession(String profession) {
		this.profession = profession;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getRoleLevel() {
		return roleLevel;
	}

	public void setRoleLevel(String roleLevel) {
		this.roleLevel = roleLevel;
	}

	public void setPower(String power) {
		this.power = power;
	}

	public void setVip(String vip) {
		this.vip = vip;
	}

	public void setPartyId(String partyId) {
		this.partyId = partyId;
	}

	public void setPartyName(String partyName) {
		this.partyName = partyName;
	}

	public void setPartyRoleId(String partyRoleId) {
		this.partyRoleId = partyRoleId;
	}

	public void setPartyRoleName(String partyRoleName) {
		this.partyRoleName = partyRoleName;
	}

	public void setFriendlist(String friendlist) {
		this.friendlist = friendlist;
	}

	@Override
	public String toString() {
		// Unset fields print as null; for example, a role with only roleId set to 7 gives
		// RoleParams{type=null, zoneId=null, zoneName=null, roleId=7, ...} through to
		// friendlist=null.
		return "RoleParams{type=" + type + ", zoneId=" + zoneId + ", zoneName=" + zoneName
				+ ", roleId=" + roleId + ", roleName=" + roleName + ", professionId=" + professionId
				+ ", profession=" + profession + ", gender=" + gender + ", roleLevel=" + roleLevel
				+ ", power=" + power + ", vip=" + vip + ", partyId=" + partyId
				+ ", partyName=" + partyName + ", partyRoleId=" + partyRoleId
				+ ", partyRoleName=" + partyRoleName + ", friendlist=" + friendlist + "}";
	}
}
