/*
 * Fills a device list from DeviceInfo entries and builds each row's name and status text from the
 * device's fields. At most one row, the one at index, shows its expandable layout and slides it
 * in; every other row hides it. Tapping that layout opens a confirmation popup. Confirming resets
 * index to -1, redraws the list and asks MRequestUtil to delete the device, with the hosting
 * HomeActivity as callback.
 */
package com.tw.dm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tw.dm.HomeActivity;
import com.tw.dm.R;
import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.listener.MCallback;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.widget.MyPopupMenu;

import java.util.List;

public class HomeLeftAdaper extends BaseAdapter {
	/**
	 * Position of the single expanded row; -1 matches no position, so no row is expanded.
	 */
	private int index = -1;
	private Context context;
	private List<DeviceInfo> list;

	public void setIndex(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public HomeLeftAdaper(Context context) {
		this.context = context;
	}

	public void setList(List<DeviceInfo> list) {
		this.list = list;
	}

	public List<DeviceInfo> getList() {
		return list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflated with a null parent, so the item's root layout parameters are not taken from
			// the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.home_left_item, null);
			holder.layout = (LinearLayout) convertView
					.findViewById(R.id.layout_id);
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			// One listener for the life of the row; it takes the device from the layout's tag,
			// which every bind rewrites, so a recycled row deletes the device it shows now.
			holder.layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					DeviceInfo info = (DeviceInfo) v.getTag();
					showDeleteTip(info, v);
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		DeviceInfo info = list.get(position);
		holder.layout.setTag(info);
		// Label fallback order: nickname, then productNameCn, then sn. A device with an empty
		// nickname and productNameCn "X" shows "X".
		if (!StringUtil.isStringEmpty(info.getNickName())) {
			holder.text1.setText(info.getNickName());
		} else if (!StringUtil.isStringEmpty(info.getProductNameCn())) {
			holder.text1.setText(info.getProductNameCn());
		} else {
			holder.text1.setText(info.getSn());
		}

		// For isDm100 devices only power picks the text. For other devices offline is checked
		// first, so an offline device with power 1 shows R.string.lixian and not R.string.kaiji.
		// Power 1 gets the darker grey #4d4d4d; every other state gets the lighter #cccccc.
		if(info.isDm100()){
			if (info.getPower() == 1) {
				holder.text2.setTextColor(Color.parseColor("#4d4d4d"));
				holder.text2.setText(R.string.kaiji);
			} else {
				holder.text2.setTextColor(Color.parseColor("#cccccc"));
				holder.text2.setText(R.string.guanji);
			}
		}else{
			if(!info.isOnline()){
				holder.text2.setTextColor(Color.parseColor("#cccccc"));
				holder.text2.setText(R.string.lixian);
			}else if (info.getPower() == 1) {
				holder.text2.setTextColor(Color.parseColor("#4d4d4d"));
				holder.text2.setText(R.string.kaiji);
			} else {
				holder.text2.setTextColor(Color.parseColor("#cccccc"));
				holder.text2.setText(R.string.guanji);
			}
		}

		// The animation starts on every bind of the expanded row, so it plays again each time that
		// row is rebound, for example after notifyDataSetChanged or scrolling.
		if (index == position) {
			holder.layout.setVisibility(View.VISIBLE);
			animationRightIn(holder.layout, 200, 200);
		} else {
			holder.layout.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * ms is the duration and distance the starting x offset in px. With 200 and 200, the view
	 * moves from 200 px right to its place over 200 ms.
	 */
	public static void animationRightIn(View view, long ms, int distance) {
		TranslateAnimation ta = new TranslateAnimation(distance, 0, 0, 0);
		ta.setDuration(ms);
		view.startAnimation(ta);
	}

	static class ViewHolder {
		private LinearLayout layout;
		private TextView text1;
		private TextView text2;
		private TextView text1_1;
	}
	
	/**
	 * Precondition: context must be a HomeActivity that also implements MCallback, because both
	 * casts below are unchecked and would throw ClassCastException otherwise.
	 */
	private void showDeleteTip(final DeviceInfo info, View view){
		final MyPopupMenu popup = new MyPopupMenu(context, MyPopupMenu.TYPE_FROM_REGISTER_DELETE, view);
		popup.setTitle(context.getString(R.string.quedingshanchuma));
		popup.setOkText(context.getString(R.string.shanchu));
		popup.setOkClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				// Collapses the expanded row before the request is sent, so the deleted device's
				// layout no longer shows while the request runs.
				index = -1;
				notifyDataSetChanged();
				((HomeActivity)context).showProgressDialog(null);
				MRequestUtil.reqDeviceDelete((MCallback)context, info.getDeviceId(), info.getProductId());
				((HomeActivity)context).showProgressDialog(null);
			}
		});
		popup.setCancelClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}
}
