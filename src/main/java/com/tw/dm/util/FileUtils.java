package com.tw.dm.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.tw.dm.logic.ConfigApp;

public class FileUtils {

	/**
	 * 有SD卡用SD卡根目录，否则用应用的files目录
	 */
	public static String findSDCardPath(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return context.getFilesDir().getAbsolutePath();
	}

	/**
	 * 登录时保存的根目录，还没有保存时重新查找
	 */
	public static String getSDCardPath(Context context) {
		String path = ConfigApp.getSDCardPath();
		if (StringUtil.isStringEmpty(path)) {
			path = findSDCardPath(context);
		}
		return path;
	}

	public static long getBitmapsize(Bitmap bitmap) {
		return (long) bitmap.getRowBytes() * bitmap.getHeight();
	}
}
