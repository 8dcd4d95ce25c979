/*
 * Keeps a single process-wide instance, set in onCreate, through which other code reads the screen
 * size captured at startup and an app status code that callers set and read.
 */
package com.tw.dm;

import android.app.Application;
import android.util.DisplayMetrics;

/**
 * 应用入口，保存全局的上下文、前后台状态和屏幕尺寸
 */
public class AppApplication extends Application {

	/**
	 * Stays null until onCreate runs, so getIns returns null if it is called before the
	 * Application is created.
	 */
	private static AppApplication ins;
	/**
	 * 0 正常，1 pause，2 pause后resume，3 进入后台
	 */
	private int app_status;
	/**
	 * Pixel size taken from the display metrics once at creation; it changes only through the
	 * setters, not on rotation.
	 */
	private int screen_w;
	private int screen_h;

	public static AppApplication getIns() {
		return ins;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		ins = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		screen_w = dm.widthPixels;
		screen_h = dm.heightPixels;
	}

	public int getApp_status() {
		return app_status;
	}

	public void setApp_status(int app_status) {
		this.app_status = app_status;
	}

	public int getScreen_w() {
		return screen_w;
	}

	public void setScreen_w(int screen_w) {
		this.screen_w = screen_w;
	}

	public int getScreen_h() {
		return screen_h;
	}

	public void setScreen_h(int screen_h) {
		this.screen_h = screen_h;
	}
}
