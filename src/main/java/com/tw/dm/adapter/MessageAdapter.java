/*
 * Shows a list of messages, one row per item with title, content and time. The caller supplies the
 * list with setList and must refresh the view itself, because setList only stores the reference.
 * Each row reuses its inflated views through a holder kept in the view tag.
 */
package com.tw.dm.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tw.dm.R;
import com.tw.dm.bean.MessageInfo;

import java.util.List;

/**
 * 消息列表
 */
public class MessageAdapter extends BaseAdapter {
	private Context context;
	private List<MessageInfo> list;

	public MessageAdapter(Context context) {
		this.context = context;
	}

	public void setList(List<MessageInfo> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be attached before setList is called.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// No null or range check; the list view asks only for positions below getCount.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates only when no recycled row is passed in; the holder saves looking up the three
		// text views again on every bind.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_layout_item, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.content = (TextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MessageInfo info = list.get(position);
		holder.title.setText(info.getTitle());
		holder.content.setText(info.getContent());
		holder.time.setText(info.getTime());
		return convertView;
	}

	static class ViewHolder {
		private TextView title;
		private TextView content;
		private TextView time;
	}
}
