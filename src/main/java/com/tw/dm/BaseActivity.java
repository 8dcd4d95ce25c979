/*
 * Gives the app's activities a shared base: a main-thread Handler created in onCreate before the
 * subclass's init, posting helpers, a progress dialog, a toast, and a lifecycle status in
 * AppApplication that decides when the device list is refreshed. The two mCallback overloads turn
 * each network response into a handler message. Codes 600–602 show or hide the dialog and toasts
 * here, and every other code goes to the subclass's baseHandleMessage. Subclasses implement init,
 * baseHandleMessage and clearData, and clearData runs from onDestroy.
 */
package com.tw.dm;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.tw.dm.listener.MCallback;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.widget.MToastUtils;
import com.tw.dm.widget.ProgressDialogBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * 基类
 */
public abstract class BaseActivity extends Activity implements MCallback,
		View.OnClickListener {

	private MToastUtils mToast;

	private Handler handler;

	/**
	 * Messages are dropped silently while the handler is null, which is the case until onCreate
	 * has run.
	 */
	public void sendHandlerMessage(int what, Object object) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessage(msg);
		}
	}

	/**
	 * This variant posts an empty message, so the receiver sees a null obj.
	 */
	public void sendHandlerMessageDelayed(int what, long delayMillis) {
		if (handler != null) {
			handler.sendEmptyMessageDelayed(what, delayMillis);
		}
	}

	public void sendHandlerMessageDelayed(int what, long delayMillis,
			Object object) {
		if (handler != null) {
			Message msg = handler.obtainMessage(what, object);
			handler.sendMessageDelayed(msg, delayMillis);
		}
	}

	@SuppressLint("HandlerLeak")
	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 600:
					// 显示浏览的dialog
					showProgressDialog(msg.obj == null ? "" : "" + msg.obj);
					break;
				case 601:
					// 取消显示浏览的dialog
					dismissProgress();
					break;
				case 602:
					// 取消显示浏览的dialog ，显示toast
					dismissProgress();
					if (msg.obj != null) {
						showMToast("" + msg.obj);
					}
					break;
				default:
					// Codes 600–602 never reach baseHandleMessage; every other code, including
					// successful request types, is forwarded.
					baseHandleMessage(msg);
					break;
				}
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created before init, so init can already post messages.
		initHandler();
		mToast = new MToastUtils(this, Toast.LENGTH_LONG);
		init();
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

		// If the status is still 1 at resume, the app only paused, so the list is not refreshed.
		// Status 3 means it came back from the background: the list is refreshed, except on the
		// login screen.
		if (AppApplication.getIns().getApp_status() == 1) {
			// 从 pause转到resume 不刷新设备列表
			AppApplication.getIns().setApp_status(2);
		} else if (AppApplication.getIns().getApp_status() == 3) {
			// 后台回到前台 ， 则刷新设备列表
			AppApplication.getIns().setApp_status(0);
			if (!(this instanceof LoginActivity)) {
				MRequestUtil.reqDevices(BaseActivity.this);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);

		// resume 到pause
		AppApplication.getIns().setApp_status(1);
	}

	@Override
	protected void onStop() {
		// Example: screen A pauses (1), B resumes (1→2), A stops (2→0), so switching screens does
		// not refresh. Pressing home gives pause (1) then stop (1→3), so the next resume
		// refreshes.
		if (AppApplication.getIns().getApp_status() == 1) {
			// pause到stop
			AppApplication.getIns().setApp_status(3);
		} else if (AppApplication.getIns().getApp_status() == 2) {
			// resume到 stop
			AppApplication.getIns().setApp_status(0);
		}
		super.onStop();
	}

	/**
	 * 判断 APP是否是在顶端，前台
	 * 
	 * @return true 是
	 */
	public boolean isAppOnForeground() {
		// Returns false when the process list is null or no process with this package name is in
		// the foreground.
		boolean result = false;
		ActivityManager activityManager = (ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = getApplicationContext().getPackageName();
		List<RunningAppProcessInfo> appProcesses = activityManager
				.getRunningAppProcesses();
		if (appProcesses == null)
			return result;
		for (RunningAppProcessInfo appProcess : appProcesses) {
			// The name of the process that this object is associated with.
			if (appProcess.processName.equals(packageName)
					&& appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void mCallback(int rspType, int reqType) {
		// Failures and timeouts both post 602 to close the dialog, with type 1123 getting
		// device_error_1. Timeouts for 1119, 1120, 1121 and 1012 post nothing, so any dialog stays
		// up. Any other response type re-posts reqType with a null obj.
		if (rspType == RSPTYPE_FAIL) {
			if (reqType == 1123) {
				sendHandlerMessage(602,
						getString(R.string.device_error_1));
			} else {
				sendHandlerMessage(602, null);
			}
		} else if (rspType == RSPTYPE_TIMEOUT) {
			if (reqType == 1123) {
				sendHandlerMessage(602,
						getString(R.string.device_error_1));
			} else if (reqType == 1119
					|| reqType == 1120
					|| reqType == 1121
					|| reqType == 1012) {

			} else {
				sendHandlerMessage(602,
						getString(R.string.device_error_2));
			}
		} else {
			sendHandlerMessage(reqType, null);
		}
	}

	@Override
	public void mCallback(int rspType, int reqType, int code, String msg) {
		// A success re-posts reqType with msg as obj, and show-bar posts 600. On failure, 1124
		// passes the int code as obj so the screen chooses its own text. Other failures pick 701's
		// string, the generic error for 0, or the server message with the generic string as
		// fallback.
		if (rspType == RSPTYPE_SUCCESS) {
			sendHandlerMessage(reqType, msg);
		} else if (rspType == RSPTYPE_SHOWBAR) {
			sendHandlerMessage(600, msg);
		} else if (rspType == RSPTYPE_TIMEOUT) {
			sendHandlerMessage(602,
					getString(R.string.device_error_1));
		} else if (rspType == RSPTYPE_FAIL) {
			if (reqType == 1123) {
				sendHandlerMessage(602,
						getString(R.string.device_error_1));
			} else if (reqType == 1124) {
				// 添加设备错误，交给界面处理
				sendHandlerMessage(reqType, code);
			} else {
				if (code == 701) {
					sendHandlerMessage(602,
							getString(R.string.device_error_701));
				} else if (code == 0) {
					sendHandlerMessage(602,
							getString(R.string.device_error_2));
				} else {
					if (!StringUtil.isStringEmpty(msg)) {
						sendHandlerMessage(602, msg);
					} else {
						sendHandlerMessage(602,
								getString(R.string.device_error_2));
					}
				}
			}
		}
	}

	/**
	 * @Title: ActExit
	 * @Description: 界面退出 , 系统句柄退出时 . 要调用
	 * @return void
	 */
	public void ActExit() {
		// Finishes with the slide animation used across the app.
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private ProgressDialogBuilder progressDialog;

	public void showProgressDialog(String msg) {
		try {
			// An already showing dialog just gets new text. Otherwise a new dialog is built that
			// back can cancel but an outside touch cannot. Any exception is printed and swallowed.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.updateMsg(msg);
			} else {
				progressDialog = new ProgressDialogBuilder(this, 0);
				progressDialog.show(this, msg);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like the String overload, taking an int msg instead.
	 */
	public void showProgressDialog(int msg) {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.updateMsg(msg);
			} else {
				progressDialog = new ProgressDialogBuilder(this, 0);
				progressDialog.show(this, msg);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void dismissProgress() {
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showMToast(String msg) {
		mToast.toast(msg);
	}

	/**
	 * @Title: init
	 * @Description: 初始化界面comp
	 * @return void
	 */
	public abstract void init();

	/**
	 * @Title: baseHandleMessage
	 * @Description: 处理消息
	 * @return void
	 */
	public abstract void baseHandleMessage(Message msg);

	/**
	 * @Title: clearData
	 * @Description: 清除资源
	 * @return void
	 */
	public abstract void clearData();

	@Override
	protected void onDestroy() {
		// super.onDestroy runs before the subclass's clearData.
		super.onDestroy();
		clearData();
	}
}
