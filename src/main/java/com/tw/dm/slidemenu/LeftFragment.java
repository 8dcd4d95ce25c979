package com.tw.dm.slidemenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.tw.dm.CaptureActivity;
import com.tw.dm.HomeActivity;
import com.tw.dm.R;
import com.tw.dm.adapter.HomeLeftAdaper;
import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;

import java.util.ArrayList;
import java.util.List;

/**
 * 左侧菜单：设备列表。点一台设备选为当前设备，长按显示该行的删除，右上角添加设备。
 */
public class LeftFragment extends BaseFragment {
	private SlidingMenu menu;
	private HomeLeftAdaper adapter;
	/* 设备列表的副本，只在UI线程里更新 */
	private List<DeviceInfo> list = new ArrayList<DeviceInfo>();

	public void setMenu(SlidingMenu menu) {
		this.menu = menu;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.smenu_left_layout, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViews();
	}

	private void initViews() {
		View parent = getView();
		parent.findViewById(R.id.l_top_right).setOnClickListener(this);
		ListView listView = (ListView) parent.findViewById(R.id.l_listview_id);
		adapter = new HomeLeftAdaper(context);
		adapter.setList(list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectDevice(list.get(position));
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				adapter.setIndex(position);
				adapter.notifyDataSetChanged();
				return true;
			}
		});
		updateView(1);
	}

	/**
	 * 0 收起删除行并刷新，1 重新读取设备列表
	 */
	public void updateView(int type) {
		if (type == 1) {
			synchronized (MainLogic.getIns().getDeviceList()) {
				list.clear();
				list.addAll(MainLogic.getIns().getDeviceList());
			}
		}
		adapter.setIndex(-1);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 选为当前设备（下次登录也默认选它）
	 */
	private void selectDevice(DeviceInfo info) {
		for (DeviceInfo d : list) {
			d.setSelected(d == info);
		}
		MainLogic.getIns().setDeviceInfo(info);
		ConfigApp.setCurDeviceId(info.getDeviceId());
		ConfigApp.setCurProductId(info.getProductId());
		((HomeActivity) context).sendHandlerMessage(402, null);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.l_top_right:
			// 添加设备，返回后刷新列表（requestCode 100）
			ConfigApp.setAddFrom("home");
			Intent intent = new Intent(context, CaptureActivity.class);
			((Activity) context).startActivityForResult(intent, 100);
			((Activity) context).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		default:
			break;
		}
	}
}
