package com.tw.dm.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.tw.dm.CardActivity;
import com.tw.dm.HomeActivity;
import com.tw.dm.MessageActivity;
import com.tw.dm.R;

/**
 * 更多菜单：共享设备、权限管理、设备改名、我的消息；点空白处收起。
 */
public class MenuView extends RelativeLayout implements View.OnClickListener {

	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.menu_layout, this);
		setVisibility(View.GONE);
		findViewById(R.id.menu_root_id).setOnClickListener(this);
		findViewById(R.id.menu_1).setOnClickListener(this);
		findViewById(R.id.menu_2).setOnClickListener(this);
		findViewById(R.id.menu_3).setOnClickListener(this);
		findViewById(R.id.menu_4).setOnClickListener(this);
	}

	public void showView() {
		setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		HomeActivity context = (HomeActivity) getContext();
		setVisibility(View.GONE);
		switch (v.getId()) {
		case R.id.menu_1: // 共享设备
			context.startActivity(new Intent(context, CardActivity.class));
			context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.menu_2: // 权限管理
			context.sendHandlerMessage(701, null);
			break;
		case R.id.menu_3: // 设备改名
			context.sendHandlerMessage(702, null);
			break;
		case R.id.menu_4: // 我的消息
			context.startActivity(new Intent(context, MessageActivity.class));
			context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
}
