package com.tw.dm.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.dm.R;

/**
 * 只用一个Toast，连续提示时替换文字，不会排队显示
 */
public class MToastUtils {
	private Context context;
	private int duration;
	private Toast toast;
	private TextView text;

	public MToastUtils(Context context, int duration) {
		this.context = context;
		this.duration = duration;
	}

	public void toast(String msg) {
		if (toast == null) {
			View view = LayoutInflater.from(context).inflate(R.layout.my_toast_layout_1, null);
			text = (TextView) view.findViewById(R.id.text);
			toast = new Toast(context);
			toast.setView(view);
			toast.setDuration(duration);
		}
		text.setText(msg);
		toast.show();
	}
}
