/*
 * Serializable timer record with plain fields and accessors, holding the use, open and close
 * flags, the open and close times, the repeat value, a zone and a day array. The fixed
 * serialVersionUID keeps serialized instances readable as long as the fields stay compatible.
 */
package com.tw.dm.bean;

import java.io.Serializable;

public class TimerInfo implements Serializable {

	private static final long serialVersionUID = 3595416361149968771L;
	private int id;
	private int use;//1开启，0关闭
	private int open;//1开启，0关闭
	private int open_time;
	private int close;//1开启，0关闭
	private int close_time;
	/**
	 * TimerAdapter passes this through a byte cast, so only its low 8 bits are shown.
	 */
	private int repeat;
	private int zone;
	private int[] day;
	
	public void setZone(int zone) {
		this.zone = zone;
	}
	public int getZone() {
		return zone;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getId() {
		return id;
	}
	/**
	 * Returns the stored array itself, so changes through it change this object.
	 */
	public int[] getDay() {
		return day;
	}
	public void setDay(int[] day) {
		this.day = day;
	}
	public int getUse() {
		return use;
	}
	public void setUse(int use) {
		this.use = use;
	}
	public int getOpen() {
		return open;
	}
	public void setOpen(int open) {
		this.open = open;
	}
	public int getOpen_time() {
		return open_time;
	}
	public void setOpen_time(int open_time) {
		this.open_time = open_time;
	}
	public int getClose() {
		return close;
	}
	public void setClose(int close) {
		this.close = close;
	}
	public int getClose_time() {
		return close_time;
	}
	public void setClose_time(int close_time) {
		this.close_time = close_time;
	}

	public int getRepeat() {
		return repeat;
	}

	public void setRepeat(int repeat) {
		this.repeat = repeat;
	}

}
