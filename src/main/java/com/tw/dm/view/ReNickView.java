/*
 * Lets the user rename the connected device. The inflated layout offers a text field, limited by
 * LayoutUtil.setInputFilter with 20, and nine preset TextViews whose text is copied into that
 * field. The copied text is prefixed with the user's saved nickname when that nickname is short.
 * Saving sends the field text, along with ConnectManager's product and device ids, through
 * MRequestUtil.reqDeviceNickName. updateView picks the tip text according to the device type.
 */
package com.tw.dm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tw.dm.BaseActivity;
import com.tw.dm.R;
import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.network.ConnectManager;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.StringUtil;

public class ReNickView extends BaseRelativeLayout implements View.OnClickListener {

	private EditText nickEdit;
	private Context context;
	/**
	 * Holds the saved user nickname plus the R.string.de suffix. It stays empty when no nickname
	 * is saved, so presets are then inserted without a prefix.
	 */
	private String namePre = "";

	public ReNickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.renick_layout, this);
		initComp();
		// This is only set in the constructor, so a nickname saved after the view is built is not
		// reflected in namePre.
		if (!StringUtil.isStringEmpty(ConfigApp.getNickName())) {
			namePre = ConfigApp.getNickName() + context.getString(R.string.de);
		}
	}

	private void initComp() {
		this.findViewById(R.id.rn_back_id).setOnClickListener(this);
		this.findViewById(R.id.rn_btn2).setOnClickListener(this);
		nickEdit = (EditText) this.findViewById(R.id.rn_edit);
		LayoutUtil.setInputFilter(nickEdit, 20);
		this.findViewById(R.id.rn_btn2).setOnClickListener(this);

		this.findViewById(R.id.rn_rlayout2_text1).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text2).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text3).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text4).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text5).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text6).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text7).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text8).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text9).setOnClickListener(this);
		this.findViewById(R.id.rn_root_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rn_back_id:
		// Back and save share this branch, so both send the current text, even empty text, and
		// both show the progress dialog. The host context must be both an MCallback and a
		// BaseActivity, because the code casts it to each.
		case R.id.rn_btn2: {
			String nick = nickEdit.getText().toString();
			MRequestUtil.reqDeviceNickName(ConnectManager.getIns().getProductId(), ConnectManager.getIns()
					.getDeviceId(), nick, (MCallback) this.getContext());
			((BaseActivity) context).showProgressDialog(null);
		}
			break;
		case R.id.rn_root_id: {
			LayoutUtil.hideSoftInputBoard(context, nickEdit);
		}
			break;
		case R.id.rn_rlayout2_text1:
		case R.id.rn_rlayout2_text2:
		case R.id.rn_rlayout2_text3:
		case R.id.rn_rlayout2_text4:
		case R.id.rn_rlayout2_text5:
		case R.id.rn_rlayout2_text6:
		case R.id.rn_rlayout2_text7:
		case R.id.rn_rlayout2_text8:
		case R.id.rn_rlayout2_text9:
			// The prefix is used only for a saved nickname of at most 6 characters. For example, a
			// 4-character nickname gives namePre plus the preset, while a 7-character one gives
			// the preset alone.
			if (!StringUtil.isStringEmpty(ConfigApp.getNickName()) && ConfigApp.getNickName().length() <= 6) {
				nickEdit.setText(namePre + ((TextView) v).getText().toString());
			} else {
				nickEdit.setText(((TextView) v).getText().toString());
			}
			// Puts the cursor after the inserted text so that typing appends to it.
			nickEdit.setSelection(nickEdit.getText().toString().length());
			break;
		default:
			break;
		}
	}

	public void updateView() {
		TextView tip = (TextView) this.findViewById(R.id.rn_text1);
		if (ConnectManager.getIns().isDev3162()) {
			tip.setText(R.string.add_tip_22);
		} else {
			tip.setText(R.string.add_tip_20);
		}
	}
}
