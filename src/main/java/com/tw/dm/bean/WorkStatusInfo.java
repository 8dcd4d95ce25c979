/*
 * Serializable snapshot of a device's working state, made of plain fields set and read through
 * accessors, with no checks on their values. The XF_ constants give the allowed values for
 * xfSpeedMode, xfMode and xfSleep. The temperature, humidity, PM2.5 and CO2 fields start at 32767
 * and not at 0, so a reading that was never set differs from a real zero.
 */
package com.tw.dm.bean;

import java.io.Serializable;

public class WorkStatusInfo implements Serializable{
	
	private static final long serialVersionUID = 4987990880403600685L;
	/**
	 * Values for xfSpeedMode; the field's int default 0 equals XF_SPEED_HAND.
	 */
	public static final int XF_SPEED_HAND = 0;
	public static final int XF_SPEED_AUTO = 1;
	
	/**
	 * Values for xfMode, which the field's initializer sets to XF_MODE_AUTO.
	 */
	public static final int XF_MODE_AUTO = 0;
	public static final int XF_MODE_IN = 1;
	public static final int XF_MODE_OUT = 2;
	
	/**
	 * Values for xfSleep; its default 0 equals XF_SLEEP_CLOSE.
	 */
	public static final int XF_SLEEP_CLOSE = 0;
	public static final int XF_SLEEP_OPEN = 1;
	
	private int power;
	private int uv;
	private int flz;
	private int speed;
	/**
	 * 32767 is the largest signed 16-bit value; each of these five fields keeps it until its
	 * setter is called.
	 */
	private int temp_out = 32767;
	private int temp = 32767;
	private int shiDu = 32767;
	private int pm25 = 32767;
	private int co2 = 32767;
	private String sn;
	private int deviceError;
	private int useError;
	private int zone;
	private String firmwa;
	private int xfSpeedMode;
	private int xfMode = XF_MODE_AUTO;
	private int xfSleep;
	
	public int getPower() {
		return power;
	}
	public void setPower(int power) {
		this.power = power;
	}
	public int getUv() {
		return uv;
	}
	public void setUv(int uv) {
		this.uv = uv;
	}
	public int getFlz() {
		return flz;
	}
	public void setFlz(int flz) {
		this.flz = flz;
	}
	public int getSpeed() {
		return speed;
	}
	public void setSpeed(int speed) {
		this.speed = speed;
	}
	public int getTemp() {
		return temp;
	}
	public void setTemp(int temp) {
		this.temp = temp;
	}
	public int getShiDu() {
		return shiDu;
	}
	public void setShiDu(int shiDu) {
		this.shiDu = shiDu;
	}
	public int getPm25() {
		return pm25;
	}
	public void setPm25(int pm25) {
		this.pm25 = pm25;
	}
	public int getCo2() {
		return co2;
	}
	public void setCo2(int co2) {
		this.co2 = co2;
	}
	public String getSn() {
		return sn;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public int getDeviceError() {
		return deviceError;
	}
	public void setDeviceError(int deviceError) {
		this.deviceError = deviceError;
	}
	public int getUseError() {
		return useError;
	}
	public void setUseError(int useError) {
		this.useError = useError;
	}
	public int getZone() {
		return zone;
	}
	public void setZone(int zone) {
		this.zone = zone;
	}
	public String getFirmwa() {
		return firmwa;
	}
	public void setFirmwa(String firmwa) {
		this.firmwa = firmwa;
	}
	public void setXfMode(int xfMode) {
		this.xfMode = xfMode;
	}
	public int getXfMode() {
		return xfMode;
	}
	public int getXfSpeedMode() {
		return xfSpeedMode;
	}
	public void setXfSpeedMode(int xfSpeedMode) {
		this.xfSpeedMode = xfSpeedMode;
	}
	public int getXfSleep() {
		return xfSleep;
	}
	public void setXfSleep(int xfSleep) {
		this.xfSleep = xfSleep;
	}
	public int getTemp_out() {
		return temp_out;
	}
	public void setTemp_out(int temp_out) {
		this.temp_out = temp_out;
	}
}
