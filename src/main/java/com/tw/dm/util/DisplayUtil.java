package com.tw.dm.util;

import android.content.Context;

public class DisplayUtil {

	/**
	 * px 转 sp
	 */
	public static int px2sp(Context context, float pxValue) {
		float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (pxValue / fontScale + 0.5f);
	}
}
