/*
 * Builds a centered confirm popup from my_popup_menu_layout, with a title, optional content text
 * and ok/cancel buttons. The constructor configures the window and trims the layout according to
 * type. For the three known types it also shows the popup at once over the anchor's window.
 * Callers then fill text and listeners through the setters, so they update a popup already on
 * screen. Other type values build the window without showing it.
 */
package com.tw.dm.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.dm.R;

public class MyPopupMenu extends PopupWindow {

	private TextView title;
	private TextView content;
	private TextView ok;
	private TextView cancel;

    public static final int TYPE_FROM_REGISTER_DELETE = 1;
    public static final int TYPE_FROM_REGISTER_DIAL = 2;
    public static final int TYPE_FROM_POWER_MANAGER = 6;

	/**
	 * 弹出显示界面
	 * 
	 * @param context
	 * @param type
	 * @param anchor
	 */
	public MyPopupMenu(Context context, int type, View anchor) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.my_popup_menu_layout, null);

        RelativeLayout rlayout = (RelativeLayout) view.findViewById(R.id.rlayout);
		title = (TextView) view.findViewById(R.id.p_title);
		content = (TextView) view.findViewById(R.id.p_context);
		ok = (TextView) view.findViewById(R.id.p_ok);
		cancel = (TextView) view.findViewById(R.id.p_cancel);
		ImageView img = (ImageView) view.findViewById(R.id.p_img);
		TextView content2 = (TextView) view.findViewById(R.id.p_context_2);
		
		setContentView(view);
		
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		
		setFocusable(true);
		
		setOutsideTouchable(false);
		
		// A fully transparent background, so only the inflated layout is visible.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		
		setBackgroundDrawable(dw);
		
		// Consumes back key events that reach the content view, and lets all other keys pass on.
		view.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		
		// Consumes every touch that reaches the root view itself, so taps on empty parts do
		// nothing. The buttons still get their own clicks.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

        ///注册手机使用的
        if (type == TYPE_FROM_REGISTER_DELETE) {
            img.setVisibility(View.GONE);
            content2.setVisibility(View.GONE);
            content.setVisibility(View.GONE);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rlayout.getLayoutParams();
            param.width = (int) context.getResources().getDimension(R.dimen.register_my_popup_menu_2_w);
            param.height = (int) context.getResources().getDimension(R.dimen.register_my_popup_menu_2_h);

            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }

        else if (type == TYPE_FROM_REGISTER_DIAL) {
            img.setVisibility(View.GONE);
            content2.setVisibility(View.GONE);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rlayout.getLayoutParams();
            param.width = (int) context.getResources().getDimension(R.dimen.register_my_popup_menu_2_w);

            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }

        else if (type == TYPE_FROM_POWER_MANAGER) {
            img.setVisibility(View.GONE);
            content2.setVisibility(View.GONE);
            content.setVisibility(View.GONE);

            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) rlayout.getLayoutParams();
            param.width = (int) context.getResources().getDimension(R.dimen.register_my_popup_menu_2_w);
            param.height = (int) context.getResources().getDimension(R.dimen.register_my_popup_menu_2_h);

            showAtLocation(anchor, Gravity.CENTER, 0, 0);
        }
	}

	/**
	 * 设置按钮监听
	 * 
	 * @param listener
	 */
	public void setOkClickListener(View.OnClickListener listener) {
		// A click never dismisses the popup unless the listener calls dismiss.
		ok.setOnClickListener(listener);
	}

	public void setCancelClickListener(View.OnClickListener listener) {
		cancel.setOnClickListener(listener);
	}

	/**
	 * 设置内容
	 * 
	 * @param titleStr
	 */
	public void setTitle(String titleStr) {
		title.setText(titleStr);
	}

	public void setContent(String contentStr) {
		
		content.setText(contentStr);
	}
	
	public void setOkText(String text) {
		ok.setText(text);
	}
	public void setCancelText(String text) {
		cancel.setText(text);
	}
	
	/**
	 * Exposes the buttons for styling beyond their text and listener.
	 */
	public TextView getOk() {
		return ok;
	}

	public TextView getCancel() {
		return cancel;
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
