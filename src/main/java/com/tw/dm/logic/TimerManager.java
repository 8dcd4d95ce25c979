/*
 * Keeps one shared repeating task that sends an empty message with what 610 to a single handler
 * every 5 seconds. The task reposts itself on that handler after each send, so it keeps running
 * until stopTimer or a new startTimer removes it.
 */
package com.tw.dm.logic;

import android.os.Handler;

/**
 * 定时刷新设备状态：每隔一段时间向handler发送610
 */
public class TimerManager {

	private static final int MSG_REFRESH = 610;
	private static final long PERIOD = 5 * 1000;
	private static TimerManager ins;
	private Handler handler;

	private Runnable task = new Runnable() {

		@Override
		public void run() {
			handler.sendEmptyMessage(MSG_REFRESH);
			handler.postDelayed(this, PERIOD);
		}
	};

	public static TimerManager getInstance() {
		if (ins == null) {
			ins = new TimerManager();
		}
		return ins;
	}

	/**
	 * 再次调用时先停掉上一个，只保留一个定时
	 */
	public void startTimer(Handler handler) {
		if (this.handler != null) {
			this.handler.removeCallbacks(task);
		}
		this.handler = handler;
		// The first message arrives 5 seconds after the start, not at once.
		handler.postDelayed(task, PERIOD);
	}

	/**
	 * 停止该handler的定时；已换成别的handler时不动
	 */
	public void stopTimer(Handler handler) {
		if (this.handler == handler) {
			handler.removeCallbacks(task);
			this.handler = null;
		}
	}

}
