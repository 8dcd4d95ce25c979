// Stand-in for the Umeng update SDK's UmengUpdateAgent (not available here): every check finds
// no newer version.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener listener;

	/**
	 * Answers on the main thread, through the listener set by then, with status 1 (latest); no
	 * dialog.
	 */
	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(1, null);
				}
			}
		});
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener l) {
		listener = l;
	}

	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
