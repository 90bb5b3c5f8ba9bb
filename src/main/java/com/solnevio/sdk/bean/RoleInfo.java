/*
 * Immutable role snapshot filled once through the constructor and read through getters.
 */
package com.solnevio.sdk.bean;

/** A game role as uploaded by PJSDK.uploadPlayInfo. */
public class RoleInfo {
	private String roleId;
	private String roleName;
	private int roleLevel;
	private String serverName;
	private String serverId;
	private int money;

	/**
	 * The order is roleId, roleName, roleLevel, then serverName before serverId, then money; the
	 * two server strings have the same type, so swapping them still compiles.
	 */
	public RoleInfo(String roleId, String roleName, int roleLevel, String serverName, String serverId, int money) {
		this.roleId = roleId;
		this.roleName = roleName;
		this.roleLevel = roleLevel;
		this.serverName = serverName;
		this.serverId = serverId;
		this.money = money;
	}

	public String getRoleId() {
		return roleId;
	}

	public String getRoleName() {
		return roleName;
	}

	public int getRoleLevel() {
		return roleLevel;
	}

	public String getServerName() {
		return serverName;
	}

	public String getServerId() {
		return serverId;
	}

	public int getMoney() {
		return money;
	}
}
