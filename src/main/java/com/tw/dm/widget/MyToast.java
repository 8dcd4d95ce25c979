/*
 * Factory helpers that build short, vertically centered toasts. Both return plain Toast objects
 * rather than MyToast, and the caller must still call show.
 */
package com.tw.dm.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.dm.R;

/**
 * 自定义的Toast
 * 
 * 
 */
public class MyToast extends Toast {
	public MyToast(Context context) {
		super(context);
	}

	/**
	 * 显示普通文本提示内容，没有自定义样式
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            显示的文本内容
	 * @return 初始化好的一个MyToast
	 */
	public static Toast makeText(Context context, String text) {
		Toast result = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		result.setText(text);
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(Toast.LENGTH_SHORT);
		return result;
	}

	/**
	 * 显示自定义的Toast
	 * 
	 * @param context
	 *            上下文
	 * @param text
	 *            显示的文本内容
	 * @return
	 */
	public static Toast makeTextOk(Context context, CharSequence text) {
		// Uses the custom mytoast_layout as the toast's view. That layout must contain a TextView
		// with id text, which receives the message.
		Toast result = new Toast(context);
		// 改变提示内容的样式
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View item = inflater.inflate(R.layout.mytoast_layout, null);
		TextView t = (TextView) item.findViewById(R.id.text);
		t.setText(text);
		result.setView(item);
		result.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		result.setDuration(Toast.LENGTH_SHORT);
		return result;
	}
}
