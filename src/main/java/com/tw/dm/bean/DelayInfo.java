/*
 * Holds a delayed power action as three plain ints: minutes, direction and an enabled flag.
 * MainLogic keeps a single instance of it.
 */
package com.tw.dm.bean;

/**
 * 延时开关机
 */
public class DelayInfo {

	private int time;//分钟
	private int on;//1延时后开机，0延时后关机
	private int use;//1开启，0关闭

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public int getOn() {
		return on;
	}

	public void setOn(int on) {
		this.on = on;
	}

	public int getUse() {
		return use;
	}

	public void setUse(int use) {
		this.use = use;
	}

}
