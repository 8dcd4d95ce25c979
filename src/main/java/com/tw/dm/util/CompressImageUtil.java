package com.tw.dm.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.tw.dm.AppApplication;

import java.io.File;

public class CompressImageUtil {

	/**
	 * 读取照片的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (Exception e) {
			LogUtil.e("readPictureDegree e:" + e.toString());
		}
		return 0;
	}

	/**
	 * 缩小到长边不超过屏幕宽度的一半，再旋转degree度
	 */
	public static Bitmap getSmallBitmap(Bitmap bitmap, int degree, Activity activity) {
		int max = activity.getResources().getDisplayMetrics().widthPixels / 2;
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		float scale = Math.min(1f, (float) max / Math.max(w, h));
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		matrix.postRotate(degree);
		return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
	}

	/**
	 * 删除拍照时保存的临时图片
	 */
	public static void clearSdcardCache() {
		File file = new File(FileUtils.getSDCardPath(AppApplication.getIns()) + "/dm_head.jpg");
		if (file.exists()) {
			file.delete();
		}
	}
}
