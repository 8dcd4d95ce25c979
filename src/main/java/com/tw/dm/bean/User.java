/*
 * One user attached to a device: the device and product ids, the user's id, nickname, phone and
 * role, all as strings. MainLogic keeps a shared list of these that is cleared in place, and
 * MRequestUtil.reqPowerDelete takes a userId to remove a user from the current device.
 */
package com.tw.dm.bean;

/**
 * 设备的用户
 */
public class User {

	private String deviceId;
	private String productId;
	private String nickName;
	private String userId;
	private String telePhone;
	private String role;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTelePhone() {
		return telePhone;
	}

	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

}
