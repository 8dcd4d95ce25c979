package com.tw.dm.slidemenu;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 滑动菜单里各界面的基类：context 为所在的 Activity（主页）。
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
	protected Context context;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onClick(View v) {

	}
}
