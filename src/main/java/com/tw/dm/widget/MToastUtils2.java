package com.tw.dm.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.dm.R;

/**
 * 屏幕中间显示一个数值（如剩余秒数），可带一行说明
 */
public class MToastUtils2 {
	private Context context;
	private Toast toast;

	public MToastUtils2(Context context) {
		this.context = context;
	}

	public void toast(String value) {
		show(R.layout.my_toast_layout_2, value, null);
	}

	public void toast(String value, String label) {
		show(R.layout.my_toast_layout_x, value, label);
	}

	private void show(int layout, String value, String label) {
		View view = LayoutInflater.from(context).inflate(layout, null);
		((TextView) view.findViewById(R.id.text)).setText(value);
		if (label != null) {
			((TextView) view.findViewById(R.id.text1)).setText(label);
		}
		// 取消上一个，避免排队
		if (toast != null) {
			toast.cancel();
		}
		toast = new Toast(context);
		toast.setView(view);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.show();
	}
}
