/*
 * Shows a list of User entries as rows from R.layout.ap_power_layout_item and sends clicks on each
 * row's text3 view to one optional listener together with the row position. getView reuses rows
 * through ViewHolder and rebinds every field on each call, because a recycled row still shows
 * whatever it was given last. setList only swaps the list reference, so the caller must call
 * notifyDataSetChanged afterwards.
 */
package com.tw.dm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.dm.R;
import com.tw.dm.bean.User;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.util.StringUtil;

import java.util.List;

public class ApPowerAdapter extends BaseAdapter {
	private List<User> list = null;
	private Context mContext = null;
	private onRightItemClickListener mListener = null;

	/**
	 * Callback for taps on a row's text3 view; position is the list index the row showed when it
	 * was tapped.
	 */
	public interface onRightItemClickListener {
		void onRightItemClick(View v, int position);
	}

	public ApPowerAdapter(Context ctx, List<User> list) {
		mContext = ctx;
		this.list = list;
	}
	public void setList(List<User> list) {
		this.list = list;
	}

	/**
	 * A null list counts as empty, so the adapter can exist before any data arrives.
	 */
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	static class ViewHolder {
		private LinearLayout item_right;
		private TextView text1;
		private TextView text2;
		private TextView text3;
		private ImageView img2;
		private RelativeLayout item_left;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.ap_power_layout_item,
                    parent, false);    
			holder = new ViewHolder();
			holder.item_left = (RelativeLayout)convertView.findViewById(R.id.item_left);
			holder.item_right = (LinearLayout) convertView.findViewById(R.id.item_right);
			holder.text1 = (TextView)convertView.findViewById(R.id.text1);
			holder.text2 = (TextView)convertView.findViewById(R.id.text2);
			holder.img2 = (ImageView)convertView.findViewById(R.id.img2);
			holder.text3 = (TextView)convertView.findViewById(R.id.text3);
			convertView.setTag(holder);
			// The listener is attached once, when the row is created, and reads the position from
			// the view's tag at click time. It therefore stays right after the row is recycled,
			// because getView rewrites that tag on every bind. mListener is checked only when a
			// click happens, so the listener can be set after the rows exist.
			holder.text3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mListener != null) {
						mListener.onRightItemClick(v, Integer.valueOf(v.getTag() + ""));
					}
				}
			});
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		User info = list.get(position);
		// Refreshed on every bind; without it a recycled row would report the index it had before,
		// for example 0 instead of 7.
		holder.text3.setTag(Integer.valueOf(position));
		holder.text2.setText(info.getTelePhone());
		// When the nickname is empty, text1 is set to GONE so the phone number takes its space;
		// the VISIBLE branch is needed because a recycled row may still be hidden.
		if(StringUtil.isStringEmpty(info.getNickName())){
			holder.text1.setVisibility(View.GONE);
		}else{
			holder.text1.setVisibility(View.VISIBLE);
			holder.text1.setText(info.getNickName());
		}
		// The right-hand area is hidden only for the row whose phone equals
		// ConfigApp.getTelephone().
		if(ConfigApp.getTelephone().equals(info.getTelePhone())){
			holder.item_right.setVisibility(View.GONE);
		}else{
			holder.item_right.setVisibility(View.VISIBLE);
		}

		if("master".equals(info.getRole())){
			holder.img2.setVisibility(View.VISIBLE);
		}else{
			// INVISIBLE keeps the icon's space, so rows with and without the icon stay aligned.
			holder.img2.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	
	public void setOnRightItemClickListener(onRightItemClickListener listener){
		mListener = listener;
	}
}
