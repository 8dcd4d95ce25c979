/*
 * Edits the nickname of the device held by MainLogic. initView fills the field with the current
 * nickname, or else the Chinese product name, or else the serial number, and then opens the
 * keyboard. Save sends non-empty text of at most 20 characters through
 * MRequestUtil.reqDeviceNickName, with the HomeActivity as the callback. updateNick writes the
 * field text into MainLogic's device info. The host context must be a HomeActivity, because the
 * constructor casts it.
 */
package com.tw.dm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tw.dm.HomeActivity;
import com.tw.dm.R;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.StringUtil;

public class UpdateDeviceNickView extends BaseRelativeLayout {

	private TextView leftBtn, rightBtn, title;
	private EditText nickEdit;
	private HomeActivity context;
	/**
	 * Holds the saved user nickname plus the R.string.de suffix, or stays empty when no nickname
	 * is saved. It is computed once in initComp.
	 */
	private String namePre = "";

	public UpdateDeviceNickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.update_device_nick_layout, this);
		// context must be assigned before initComp runs, because namePre takes its suffix from
		// context.getString.
		this.context = (HomeActivity) context;
		initComp();
	}

	private void initComp() {
		if (!StringUtil.isStringEmpty(ConfigApp.getNickName())) {
			namePre = ConfigApp.getNickName() + context.getString(R.string.de);
		}
		leftBtn = (TextView) this.findViewById(R.id.back_id);
		rightBtn = (TextView) this.findViewById(R.id.right_id);
		title = (TextView) this.findViewById(R.id.title);
		title.setText(R.string.xiugainicheng);
		rightBtn.setText(R.string.baocun);
		leftBtn.setOnClickListener(this);
		rightBtn.setOnClickListener(this);
		nickEdit = (EditText) this.findViewById(R.id.rn_edit);
		LayoutUtil.setInputFilter(nickEdit, 20);

		this.findViewById(R.id.rn_rlayout2_text1).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text2).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text3).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text4).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text5).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text6).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text7).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text8).setOnClickListener(this);
		this.findViewById(R.id.rn_rlayout2_text9).setOnClickListener(this);
		this.findViewById(R.id.update_nick_root_id).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			LayoutUtil.hideSoftInputBoard(context, nickEdit);
			mRightOut();
			break;
		case R.id.right_id:
			// Empty text is ignored with no message and the keyboard stays open.
			if (StringUtil.isStringEmpty(nickEdit.getText().toString())) {
				return;
			} else {
				LayoutUtil.hideSoftInputBoard(context, nickEdit);
				// Text longer than 20 characters gets a toast and no request. Otherwise the
				// request uses MainLogic's product and device ids, and a progress dialog is shown.
				if(!StringUtil.isStringEmpty(nickEdit.getText().toString())&& nickEdit.getText().toString().length() > 20){
					context.showMToast(context.getString(R.string.nick_len_error));
				}else{
					MRequestUtil.reqDeviceNickName(MainLogic.getIns().getDeviceInfo()
							.getProductId(), MainLogic.getIns().getDeviceInfo().getDeviceId(), nickEdit.getText().toString(),
							context);
					context.showProgressDialog(null);
				}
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
			// Same rule as the rename view: the prefix is added only when the saved nickname has 1
			// to 6 characters. A 7-character nickname gives the bare preset.
			if (!StringUtil.isStringEmpty(ConfigApp.getNickName()) && ConfigApp.getNickName().length() <= 6) {
				nickEdit.setText(namePre + ((TextView) v).getText().toString());
			} else {
				nickEdit.setText(((TextView) v).getText().toString());
			}
			nickEdit.setSelection(nickEdit.getText().toString().length());
			break;
		case R.id.update_nick_root_id:
			LayoutUtil.hideSoftInputBoard(context, nickEdit);
			break;
		default:
			break;
		}
	}

	/**
	 * Takes the field text as it is now. If the field was edited after saving, that later text is
	 * stored.
	 */
	public void updateNick() {
		MainLogic.getIns().getDeviceInfo().setNickName(nickEdit.getText().toString());
	}

	/**
	 * Fallback order is nickname, then Chinese product name, then serial number. The cursor is
	 * placed at the end, then the field gets focus and the keyboard opens.
	 */
	public void initView() {
		if (!StringUtil.isStringEmpty(MainLogic.getIns().getDeviceInfo().getNickName())) {
			nickEdit.setText(MainLogic.getIns().getDeviceInfo().getNickName());
		} else if(!StringUtil.isStringEmpty(MainLogic.getIns().getDeviceInfo().getProductNameCn())){
			nickEdit.setText(MainLogic.getIns().getDeviceInfo().getProductNameCn());
		} else{
			nickEdit.setText(MainLogic.getIns().getDeviceInfo().getSn());
		}
		nickEdit.setSelection(nickEdit.getText().toString().length());
		nickEdit.requestFocus();
		LayoutUtil.showSoftInputBoard(context, nickEdit);
	}
}
