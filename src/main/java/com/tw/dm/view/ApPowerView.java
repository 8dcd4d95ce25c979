/*
 * Shows the users of the current device as a list and lets a master delete them. The constructor
 * inflates and wires the layout once, and updateView later refills the shared users list from
 * DataHandle. Both updates pick one of two list views by the device's user role, and the two list
 * views share one adapter over the users list. Because of that, the list is changed in place and
 * the adapter is notified afterwards. After each role check, addSelf removes the signed-in user's
 * entry and then either shows that user in the header or puts them back at the top of the list. A
 * delete goes through a confirmation popup and then a server request.
 */
package com.tw.dm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.tw.dm.HomeActivity;
import com.tw.dm.R;
import com.tw.dm.adapter.ApPowerAdapter;
import com.tw.dm.bean.User;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.DataHandle;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.widget.MyPopupMenu;
import com.tw.dm.widget.SwipeDelListView;

import java.util.ArrayList;
import java.util.List;

public class ApPowerView extends BaseRelativeLayout {

	private View headView;
	private SwipeDelListView listView;
	private ListView listView2;
	private ApPowerAdapter adapter;
	/**
	 * Backing list of the adapter; it is cleared and refilled in place so the adapter keeps the
	 * same reference.
	 */
	private List<User> users = new ArrayList<User>();
	private HomeActivity context;

	public ApPowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The cast means this view must be inflated inside a HomeActivity, whose progress dialog
		// is used when deleting.
		this.context = (HomeActivity) context;
		LayoutInflater.from(context).inflate(R.layout.ap_power_layout, this);
		initComp();
	}

	private void initComp() {
		findViewById(R.id.ap_power_root_id).setOnClickListener(this);
		findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mRightOut();
			}
		});
		adapter = new ApPowerAdapter(context, users);
		listView2 = (ListView) findViewById(R.id.ap_power_listview_id_2);
		listView = (SwipeDelListView) findViewById(R.id.ap_power_listview_id);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping a row closes any row that was swiped open to show its delete action.
				if (listView.isShown()) {
					listView.handHideRight();
				}
			}
		});
		headView = findViewById(R.id.head_layout);
		// When device info is null, neither list gets an adapter here and both keep the visibility
		// set in the layout.
		if (MainLogic.getIns().getDeviceInfo() != null) {
			// A master gets the swipe-to-delete list and a header with their own details; any
			// other role gets the plain list and no header.
			if ("master".equals(MainLogic.getIns()
					.getDeviceInfo().getUserRole())) {
				listView.setVisibility(View.VISIBLE);
				listView2.setVisibility(View.GONE);
				listView.setAdapter(adapter);
				headView.setVisibility(View.VISIBLE);
				addSelf(true);
			} else {
				listView2.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				listView2.setAdapter(adapter);
				headView.setVisibility(View.GONE);
				addSelf(false);
			}
		}
		adapter.notifyDataSetChanged();
		adapter.setOnRightItemClickListener(new ApPowerAdapter.onRightItemClickListener() {

			@Override
			public void onRightItemClick(View v, int position) {
				// position indexes users directly, so users must match what the adapter shows.
				showDialogDel(users.get(position));
			}
		});
	}

	public void updateView() {
		List<User> list = DataHandle.getUserByDevice();
		// A null result keeps the previous users instead of clearing them.
		if (list != null) {
			users.clear();
			users.addAll(list);
		}
		if (MainLogic.getIns().getDeviceInfo() != null) {
			if ("master".equals(MainLogic.getIns()
					.getDeviceInfo().getUserRole())) {
				listView.setVisibility(View.VISIBLE);
				listView2.setVisibility(View.GONE);
				listView.setAdapter(adapter);
				headView.setVisibility(View.VISIBLE);
				addSelf(true);
			} else {
				listView2.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
				listView2.setAdapter(adapter);
				headView.setVisibility(View.GONE);
				addSelf(false);
			}
		}
		// handHideRight is called on the swipe list even when the plain list is the one on screen.
		adapter.setList(users);
		listView.handHideRight();
		adapter.notifyDataSetChanged();
	}

	private void showDialogDel(final User user) {
		final MyPopupMenu popup = new MyPopupMenu(context, MyPopupMenu.TYPE_FROM_POWER_MANAGER,
				findViewById(R.id.ap_power_root_id));
		popup.setOkText(context.getString(R.string.shanchu));
		popup.setTitle(context.getString(R.string.quedingshanchuma));
		popup.setOkClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				context.showProgressDialog(null);
				// The list is not changed here; the entry stays until the users are reloaded
				// through updateView.
				MRequestUtil.reqPowerDelete(user.getUserId(), context);
			}
		});
		popup.setCancelClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});

	}

	// Drops the current user from the list; a master is shown in the header,
	// anyone else is put back at the top of the list.
	private void addSelf(boolean isMaster) {
		synchronized (users) {
			// Only the first entry whose phone matches the stored telephone is removed; the loop
			// breaks at once, so the size read once at the start stays valid.
			for (int i = 0, size = users.size(); i < size; i++) {
				if (ConfigApp.getTelephone()
						.equals(users.get(i).getTelePhone())) {
					users.remove(i);
					break;
				}
			}
		}
		// For a non-master, the local entry carries only a nickname and a phone number; other User
		// fields keep their defaults.
		if (!isMaster) {
			User u = new User();
			u.setNickName(ConfigApp.getNickName());
			u.setTelePhone(ConfigApp.getTelephone());
			users.add(0, u);
		} else {
			TextView text1 = (TextView) headView.findViewById(R.id.text1);
			TextView text2 = (TextView) headView.findViewById(R.id.text2);
			text2.setText(ConfigApp.getTelephone());
			// An empty nickname hides the name line, so the header shows just the phone number.
			if (StringUtil.isStringEmpty(ConfigApp.getNickName())) {
				text1.setVisibility(View.GONE);
			} else {
				text1.setVisibility(View.VISIBLE);
				text1.setText(ConfigApp.getNickName());
			}
		}
	}
}
