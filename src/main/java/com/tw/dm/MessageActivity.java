/*
 * Shows a message list with a detail panel. initData builds the entries, initComp binds them to a
 * MessageAdapter, and tapping a row fills in and reveals the detail panel. Both the back view and
 * the system back button close an open detail panel first, and only then leave the screen. The
 * shared message list in MainLogic is reset on entry and emptied on exit.
 */
package com.tw.dm;

import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.dm.adapter.MessageAdapter;
import com.tw.dm.bean.MessageInfo;
import com.tw.dm.logic.MainLogic;

import java.util.ArrayList;
import java.util.List;

public class MessageActivity extends BaseActivity {
	/**
	 * Local rows that back the adapter; the list held by MainLogic is separate and stays empty.
	 */
	private List<MessageInfo> list = new ArrayList<MessageInfo>();
	private ListView listView;
	private MessageAdapter mAdapter;
	private RelativeLayout rlayout2;
	private TextView dTitle, dContent, dTime;

	@Override
	public void init() {
		setContentView(R.layout.message_layout);
		initData();
		initComp();
	}

	@Override
	public void baseHandleMessage(Message msg) {
		switch (msg.what) {
		}
	}

	private void initData() {
		// Resets the shared list that clearData later empties. The rows shown come from the five
		// local entries built below, titled with indexes 0 to 4 and sharing one time value.
		MainLogic.getIns().setMessageList(new ArrayList<MessageInfo>());
		for (int i = 0; i < 5; i++) {
			MessageInfo info = new MessageInfo();
			info.setTitle("测试消息标题" + i);
			info.setContent("测试消息内容。。。。。。。。。。。。。。。。" + i);
			info.setTime("20141110");
			list.add(info);
		}
	}

	private void initComp() {
		findViewById(R.id.back_id).setOnClickListener(this);
		listView = (ListView) findViewById(R.id.message_listview);
		mAdapter = new MessageAdapter(this);
		mAdapter.setList(list);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position, which matches the index in list because the
				// adapter was given this same list.
				showDetital(list.get(arg2));
			}
		});
		rlayout2 = (RelativeLayout) findViewById(R.id.rlayout2);
		dTitle = (TextView) findViewById(R.id.d_title);
		dContent = (TextView) findViewById(R.id.d_content);
		dTime = (TextView) findViewById(R.id.d_time);
		rlayout2.setOnClickListener(this);
		updateView();
	}

	public void updateView() {
		mAdapter.setList(list);
		mAdapter.notifyDataSetChanged();
	}

	private void showDetital(MessageInfo info) {
		rlayout2.setVisibility(View.VISIBLE);
		dTitle.setText(info.getTitle());
		dContent.setText(info.getContent());
		dTime.setText(info.getTime());
	}

	@Override
	public void clearData() {
		// Needs initData to have run first, since clear() is called on the shared list before it
		// is set to null.
		MainLogic.getIns().getMessageList().clear();
		MainLogic.getIns().setMessageList(null);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_id:
			if (rlayout2.getVisibility() == View.VISIBLE) {
				rlayout2.setVisibility(View.GONE);
			} else {
				ActExit();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (rlayout2.getVisibility() == View.VISIBLE) {
			rlayout2.setVisibility(View.GONE);
		} else {
			ActExit();
		}
	}
}
