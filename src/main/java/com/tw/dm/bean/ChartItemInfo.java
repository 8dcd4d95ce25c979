/*
 * Immutable chart point: the label string and the value are fixed at construction and have no
 * setters.
 */
package com.tw.dm.bean;

/**
 * 曲线上的一个点，x 为横轴的时间文字，y 为数值
 */
public class ChartItemInfo {

	private String x;
	private float y;

	public ChartItemInfo(String x, float y) {
		this.x = x;
		this.y = y;
	}

	public String getX() {
		return x;
	}

	public float getY() {
		return y;
	}

}
