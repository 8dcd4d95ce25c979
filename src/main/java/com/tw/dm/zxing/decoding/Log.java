/*
 * Logging stubs with Android-style signatures; every body is empty, so calls do nothing.
 */
package com.tw.dm.zxing.decoding;

public class Log {

	public static void d(String TAG, String msg) {
	}

	public static void v(String TAG, String msg) {
	}

	public static void w(String TAG, String msg, Object re) {
	}

	public static void w(String TAG, String msg) {
	}

}
