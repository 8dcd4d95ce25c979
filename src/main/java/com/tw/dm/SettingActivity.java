/*
 * Shows the settings screen with version-update, user-agreement and about panels. The intent extra
 * type picks the starting state: 2 shows the about panel with its title, and any other value (0
 * when absent) leaves plain settings. The agreement panel opens over the list, and either back
 * control closes it first and restores the settings title.
 */
package com.tw.dm;

import android.os.Message;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.update.UmengUpdateAgent;

public class SettingActivity extends BaseActivity {
	private RelativeLayout rlayout1, rlayout2, rlayoutXieYi, rlayoutAbout;
	private TextView title, r1Text;
	private int type;

	@Override
	public void init() {
		setContentView(R.layout.setting_layout);
		initData();
		initComp();
	}

	private void initData() {
		type = getIntent().getIntExtra("type", 0);
	}

	private void initComp() {
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back_id).setOnClickListener(this);

		rlayoutAbout = (RelativeLayout) findViewById(R.id.rlayout_about);
		TextView textDmUrl = (TextView) findViewById(R.id.about_dm_text_url);
		// Makes the about URL text tappable by linking everything Linkify recognizes and letting
		// touches move through the links.
		textDmUrl.setAutoLinkMask(Linkify.ALL);
		textDmUrl.setMovementMethod(LinkMovementMethod.getInstance());
		rlayoutAbout.setOnClickListener(this);
		rlayout1 = (RelativeLayout) findViewById(R.id.rlayout1);
		r1Text = (TextView) findViewById(R.id.r1_text1);
		// The version shown is the fixed string 2.3, the same one the login screen puts in its
		// phone-info request path.
		r1Text.setText(getString(R.string.banbengengxin) + "(" + getString(R.string.version_tip) + "2.3"
				+ ")");
		rlayout1.setOnClickListener(this);
		rlayout2 = (RelativeLayout) findViewById(R.id.rlayout2);
		rlayoutXieYi = (RelativeLayout) findViewById(R.id.rlayout_xieyi);
		rlayout2.setOnClickListener(this);
		if (type == 2) {
			title.setText(R.string.guanyu_dm);
			rlayoutAbout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_id:
			if (rlayoutXieYi.getVisibility() == View.VISIBLE) {
				rlayoutXieYi.setVisibility(View.GONE);
				title.setText(R.string.shezhi);
			} else {
				ActExit();
			}
			break;

		case R.id.rlayout2:
			rlayoutXieYi.setVisibility(View.VISIBLE);
			title.setText(R.string.yonghuxieyi);
			break;

		case R.id.rlayout1:
			updateVersion();
			break;
		}
	}

	@Override
	public void baseHandleMessage(Message msg) {

	}

	@Override
	public void clearData() {

	}

	private void updateVersion() {
		// Hands the update check to the Umeng update agent, with this activity as its context.
		UmengUpdateAgent.update(this);
	}

	@Override
	public void onBackPressed() {
		// Only the agreement panel is checked, so with the about panel open, back leaves the
		// screen directly.
		if (rlayoutXieYi.getVisibility() == View.VISIBLE) {
			rlayoutXieYi.setVisibility(View.GONE);
			title.setText(R.string.shezhi);
		} else {
			ActExit();
		}
	}
}
