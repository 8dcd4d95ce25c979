/*
 * Lists TimerInfo entries, each row showing open and close times, a repeat string and an on/off
 * switch for the entry's use flag. Switch changes made by the user write straight into the
 * TimerInfo object in the list and then call ViewCallbackListener.onEdited. Binding calls
 * setChecked with false as its second argument, and the listener acts only when isFromUser is
 * true, so rebinding a row does not count as an edit. setListener must be called before the user
 * can toggle a switch.
 */
package com.tw.dm.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.tw.dm.R;
import com.tw.dm.bean.TimerInfo;
import com.tw.dm.logic.DataHandle;
import com.tw.dm.util.StringUtil;
import com.tw.dm.widget.SwitchButton;

import java.util.List;

public class TimerAdapter extends BaseAdapter{
	private Context context;
	private List<TimerInfo> list;
	private ViewCallbackListener mListener = null;
	
	public interface ViewCallbackListener {
		void onEdited();
	}
	
	public void setList(List<TimerInfo> list) {
		this.list = list;
	}

	public List<TimerInfo> getList() {
		return list;
	}

	public TimerAdapter(Context context) {
		this.context = context;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.timer_layout_item, null);
			holder = new ViewHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.text1);
			holder.text1_2 = (TextView) convertView.findViewById(R.id.text1_2);
			holder.text2 = (TextView) convertView.findViewById(R.id.text2);
			holder.sBtn = (SwitchButton) convertView.findViewById(R.id.s_btn);
			holder.sBtn.setOnCheckedChangeListener(new SwitchButton.MOnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked, boolean isFromUser) {
					if(isFromUser){
						TimerInfo info = (TimerInfo) buttonView.getTag();
						info.setUse(isChecked ? 1 : 0);
						mListener.onEdited();
					}
				}
			});
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TimerInfo info = list.get(position);
		// Reset on every bind so a recycled row's switch edits the timer it currently shows.
		holder.sBtn.setTag(info);
		
		if(info.getUse() == 1){
			holder.sBtn.setChecked(true, false);
		}else{
			holder.sBtn.setChecked(false, false);
		}
		
		holder.text1.setText(StringUtil.getTimeStr(info.getOpen_time()));
		holder.text1_2.setText(StringUtil.getTimeStr(info.getClose_time()));
		
		// The open and close times each turn black when their own flag is 1 and light grey
		// otherwise, so one timer can show one time active and the other greyed.
		if(info.getOpen() == 1){
			holder.text1.setTextColor(Color.parseColor("#000000"));
		}else{
			holder.text1.setTextColor(Color.parseColor("#cccccc"));
		}
		
		if(info.getClose() == 1){
			holder.text1_2.setTextColor(Color.parseColor("#000000"));
		}else{
			holder.text1_2.setTextColor(Color.parseColor("#cccccc"));
		}
		
		// The cast keeps only the low 8 bits of repeat; for example 383 (0x17F) arrives as 127
		// (0x7F).
		holder.text2.setText(DataHandle.gainWeekStr((byte)info.getRepeat()));
		return convertView;
	}

	static class ViewHolder {
		private TextView text1;
		private TextView text1_2;
		private TextView text2;
		private TextView text3;
		private SwitchButton sBtn;
	}
	
	public void setListener(ViewCallbackListener mListener) {
		this.mListener = mListener;
	}
}
