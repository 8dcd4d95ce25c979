/*
 * Stores one series as two parallel arrays, one value and one time in seconds per sample. The
 * setters take the arrays separately, so nothing here keeps their lengths equal. MainLogic keeps
 * these in a map.
 */
package com.tw.dm.bean;

/**
 * 一种数据的历史记录
 */
public class HistoryInfo {

	private float[] datas;
	private long[] times;//秒
	private String dataType;//pm25、co2、temp、rh

	public float[] getDatas() {
		return datas;
	}

	public void setDatas(float[] datas) {
		this.datas = datas;
	}

	public long[] getTimes() {
		return times;
	}

	public void setTimes(long[] times) {
		this.times = times;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

}
