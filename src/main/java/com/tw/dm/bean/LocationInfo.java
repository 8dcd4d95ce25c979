/*
 * Plain holder for an address split into province, city and street, plus a coordinate pair stored
 * as doubles. Until they are set, the strings read null and the coordinates read 0.0, 0.0.
 */
package com.tw.dm.bean;

/**
 * 设备所在的位置
 */
public class LocationInfo {

	private String province;
	private String city;
	private String street;
	private double lat;
	private double lon;

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getStreet() {
		return street;
	}

	public double getLat() {
		return lat;
	}

	public double getLon() {
		return lon;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}

}
