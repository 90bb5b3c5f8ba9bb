/*
 * Holds one payment order as plain fields set one by one through setters. Nothing is validated, so
 * an unset string reads as null and an unset price as 0.
 */
package com.solnevio.rhsdk.bean;

/** An order the game asks the SDK to pay. */
public class PayParams {
	private String productName;
	/**
	 * Held as a float, so a whole price gains a fraction part when turned into text, for example 6
	 * becomes "6.0".
	 */
	private float price;
	private String orderID;
	private String roleId;
	private String roleName;
	private String serverId;
	private String serverName;

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public float getPrice() {
		return price;
	}

	public void setPrice(float price) {
		this.price = price;
	}

	public String getOrderID() {
		return orderID;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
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
}
