/*
 * Lists saved SSIDs taken from DeviceInfo items and shows a check image on the selected ones.
 * Selection is stored in the DeviceInfo objects themselves, so resetList and setSelected change
 * the shared items, and the view reflects them only after the caller refreshes it.
 */
package com.tw.dm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tw.dm.R;
import com.tw.dm.bean.DeviceInfo;

import java.util.List;

/**
 * 保存过的SSID列表，选中的一项打勾
 */
public class SsidAdapter extends BaseAdapter {
	private Context context;
	private List<DeviceInfo> list;

	public SsidAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<DeviceInfo> list) {
		this.list = list;
	}

	/**
	 * Returns the same list object, so changes made through it also change what the adapter shows.
	 */
	public List<DeviceInfo> getList() {
		return list;
	}

	/**
	 * 清除所有选中
	 */
	public void resetList() {
		// Throws NullPointerException if called before setList, unlike getCount, which treats a
		// null list as empty.
		for (DeviceInfo info : list) {
			info.setSelected(false);
		}
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.ssid_item, null);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.img = (ImageView) convertView.findViewById(R.id.img);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo info = list.get(position);
		holder.text1.setText(info.getSsid());
		// time_bt1 is shown for a selected item and time_bt2 for all others.
		holder.img.setImageResource(info.isSelected() ? R.drawable.time_bt1 : R.drawable.time_bt2);
		return convertView;
	}

	static class ViewHolder {
		private TextView text1;
		private ImageView img;
	}
}
