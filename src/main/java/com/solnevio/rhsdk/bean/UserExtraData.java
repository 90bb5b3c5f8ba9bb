/*
 * Holds one role event as mutable fields. Every value except dataType is a string, so level and
 * money are carried as text, and toString prints all seven fields in declaration order.
 */
package com.solnevio.rhsdk.bean;

/** Role data the game submits; dataType says which event it is (3 and 4 are uploaded). */
public class UserExtraData {
	/**
	 * An int with no constants defined here; an event whose type was never set reads as 0.
	 */
	private int dataType;
	private String roleID;
	private String roleName;
	private String roleLevel;
	private String serverID;
	private String serverName;
	private String moneyNum;

	public int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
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

	public String getServerID() {
		return serverID;
	}

	public void setServerID(String serverID) {
		this.serverID = serverID;
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getMoneyNum() {
		return moneyNum;
	}

	public void setMoneyNum(String moneyNum) {
		this.moneyNum = moneyNum;
	}

	@Override
	public String toString() {
		// Null fields print as the word null; an untouched object gives dataType=0, roleID=null
		// and so on.
		return "UserExtraData{dataType=" + dataType + ", roleID=" + roleID + ", roleName=" + roleName + ", roleLevel="
				+ roleLevel + ", serverID=" + serverID + ", serverName=" + serverName + ", moneyNum=" + moneyNum + "}";
	}
}
