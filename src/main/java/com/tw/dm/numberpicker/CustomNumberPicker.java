/*
 * Adds nothing to NumberPicker beyond its two constructors, so it can be named in layouts and in
 * code.
 */
package com.tw.dm.numberpicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 布局和代码里使用的数字滚轮.
 */
public class CustomNumberPicker extends NumberPicker {

	public CustomNumberPicker(Context context) {
		super(context);
	}

	public CustomNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
