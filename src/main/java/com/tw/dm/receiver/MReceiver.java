/*
 * Turns four broadcast actions, the system connectivity change and three app-defined connection
 * states, into handler messages 501, 901, 902 and 903 on the hosting activity.
 */
package com.tw.dm.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.tw.dm.BaseActivity;
import com.tw.dm.util.LogUtil;

public class MReceiver extends BroadcastReceiver {
	public static final String ACTION_NET_CONNECTING = "com.tw.dm.connecting";
	public static final String ACTION_TCP_CONNECT = "com.tw.dm.tcp_connect";
	public static final String ACTION_TCP_DISCONNECT = "com.tw.dm.tcp_disconnect";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			LogUtil.d("onReceive() action=" + intent.getAction());
			// The context is cast to BaseActivity, so the receiver must be registered from a
			// BaseActivity; any other action is ignored.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent
					.getAction())) {
				((BaseActivity) context).sendHandlerMessage(
						501, null);
			} else if(ACTION_TCP_CONNECT.equals(intent.getAction())) {
				((BaseActivity) context).sendHandlerMessage(
						901, null);
			} else if(ACTION_TCP_DISCONNECT.equals(intent.getAction())) {
				((BaseActivity) context).sendHandlerMessage(
						902, null);
			} else if(ACTION_NET_CONNECTING.equals(intent.getAction())) {
				((BaseActivity) context).sendHandlerMessage(
						903, null);
			}
		}
	}
}
