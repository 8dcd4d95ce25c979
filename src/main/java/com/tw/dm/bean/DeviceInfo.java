/*
 * Mutable record for one device. It mixes cloud fields (ids, product data, role), local fields
 * (module IP, saved name, key) and UI state (online, selected, power). SsidAdapter reads ssid and
 * selected. MRequestUtil builds request paths from productId and deviceId of the current device
 * kept in MainLogic. Some fields have a setter but no getter here.
 */
package com.tw.dm.bean;

/**
 * 设备信息
 */
public class DeviceInfo {

	private String nickName;
	/**
	 * Combined with productId, this forms the per-device resource path used for status, rename and
	 * delete requests.
	 */
	private String deviceId;
	private String productId;
	private String sn;
	/**
	 * There is no getter for mac; toString is the only reader shown.
	 */
	private String mac;
	private String ssid;
	private String productNameCn;
	private String productModel;
	private String productName;
	private String productType;
	private String factoryName;
	private String protocol;
	private String userRole;
	private String uuid;
	private String ip;//模块的IP
	private String name;//本地保存的名称
	private String authorCode;
	private String token;
	/**
	 * setKey stores the array reference as given, so later changes to the caller's array show up
	 * here.
	 */
	private byte[] key;//模块返回的key
	private boolean online;
	private boolean dm100;//协议 dm_1.0.0
	/**
	 * UI flag: set by SsidAdapter.resetList and by callers, and read when SsidAdapter draws a row.
	 */
	private boolean selected;
	private int pType;//0 净化器，1、2 新风
	private int power;//1开启，0关闭

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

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

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getSsid() {
		return ssid;
	}

	public void setSsid(String ssid) {
		this.ssid = ssid;
	}

	public String getProductNameCn() {
		return productNameCn;
	}

	public void setProductNameCn(String productNameCn) {
		this.productNameCn = productNameCn;
	}

	public String getProductModel() {
		return productModel;
	}

	public void setProductModel(String productModel) {
		this.productModel = productModel;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductType() {
		return productType;
	}

	public void setProductType(String productType) {
		this.productType = productType;
	}

	public void setFactoryName(String factoryName) {
		this.factoryName = factoryName;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setAuthorCode(String authorCode) {
		this.authorCode = authorCode;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public void setKey(byte[] key) {
		this.key = key;
	}

	public boolean isOnline() {
		return online;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public boolean isDm100() {
		return dm100;
	}

	public void setDm100(boolean dm100) {
		this.dm100 = dm100;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getpType() {
		return pType;
	}

	public void setpType(int pType) {
		this.pType = pType;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	/**
	 * Lists identity fields only; token, authorCode and key are left out.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [sn=" + sn + ", mac=" + mac + ", ip=" + ip + ", name=" + name
				+ ", deviceId=" + deviceId + ", productId=" + productId + ", nickName=" + nickName + "]";
	}

}
