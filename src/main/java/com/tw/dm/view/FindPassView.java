/*
 * Form for resetting a password with a phone number and an SMS code. Tapping the code text checks
 * the network and the phone number, asks the server for a code, and starts a background countdown
 * of 60 seconds. Each tick of the countdown sends message 102 to the hosting activity with 1 or 2.
 * updateView(1) shows the remaining count, and updateView(2) restores the prompt. Submitting first
 * validates every field, then sends a PUT whose path is built from key, code, phone and a hash of
 * the new password. key must be set through setKey before a submit, and initView clears it along
 * with the fields.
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
import com.tw.dm.network.MRequest;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.Encryption;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.StringUtil;

public class FindPassView extends BaseRelativeLayout {

	private TextView textCountry;
	private TextView textCountryCode;
	private EditText editPhone;
	private EditText editCode;
	private EditText editPass1;
	private EditText editPass2;
	private TextView text4;
	/**
	 * Blocks a second countdown; the timer thread clears it and the UI thread reads it.
	 */
	private boolean isRunning;
	/**
	 * Seconds left; the timer thread counts it down and updateView(1) formats it.
	 */
	private int count = 60;
	private static final String countryCode = "86";
	private BaseActivity context;
	private String key;

	public FindPassView(Context context) {
		super(context);
	}

	public FindPassView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (BaseActivity) context;
		LayoutInflater.from(context).inflate(R.layout.find_pass, this);
		initComp();
	}

	private void initComp() {
		textCountry = (TextView) findViewById(R.id.fp_rlayout2_text2);
		textCountryCode = (TextView) findViewById(R.id.fp_rlayout2_text3);
		editPhone = (EditText) findViewById(R.id.fp_rlayout2_edit1);
		editCode = (EditText) findViewById(R.id.fp_rlayout2_edit2);
		editPass1 = (EditText) findViewById(R.id.fp_rlayout2_edit3);
		editPass2 = (EditText) findViewById(R.id.fp_rlayout2_edit4);
		text4 = (TextView) findViewById(R.id.fp_rlayout2_text4);
		text4.setOnClickListener(this);
		findViewById(R.id.fp_root).setOnClickListener(this);
		findViewById(R.id.fp_ok_id).setOnClickListener(this);
		findViewById(R.id.fp_back_id).setOnClickListener(this);
		findViewById(R.id.fp_rlayout2_text4).setOnClickListener(this);
		findViewById(R.id.fp_rlayout2_btn1).setOnClickListener(this);
	}

	public void initView() {
		editPhone.setText("");
		editCode.setText("");
		editPass1.setText("");
		editPass2.setText("");
		// Cleared together with the fields, so setKey has to supply a key again before the next
		// submit.
		key="";
	}

	public void updateView(int type) {
		// Type 1 formats count into reg_hint_3, so one second after the start it shows 59; type 2
		// restores the prompt text; any other value changes nothing.
		if (type == 1) {
			text4.setText(String.format(
					getResources().getString(R.string.reg_hint_3), count));
		} else if (type == 2) {
			text4.setText(getResources().getString(R.string.dianjihuoqu));
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.fp_root:
			LayoutUtil.hideSoftInputBoard(context, this);
			break;
		case R.id.fp_back_id:
			LayoutUtil.hideSoftInputBoard(context, this);
			mRightOut();
			break;
		// The OK button and fp_rlayout2_btn1 both lead to the same validated submit.
		case R.id.fp_ok_id:
			reqFindPass();
			break;
		case R.id.fp_rlayout2_btn1:
			reqFindPass();
			break;
		case R.id.fp_rlayout2_text4:
			// Taps while a countdown is running are ignored.
			if (!isRunning) {
				if (!DeviceUtil.isNetworkConnected()) {
					context.sendHandlerMessage(603, null);
					return;
				}
				if (StringUtil.isStringEmpty(editPhone.getText().toString())) {
					context.showMToast(context
							.getString(R.string.reg_hint_1));
					return;
				}
				// Only a minimum of 11 characters is checked; longer input passes.
				if (editPhone.getText().toString().length() < 11) {
					context.showMToast(context
							.getString(R.string.login_error_tip_3));
					return;
				}
				context.showProgressDialog(null);
				MRequestUtil.reqSmsCode(context, editPhone.getText().toString(),
						countryCode);
				// The countdown starts as soon as the request is sent, before any reply arrives.
				myRun();
			}
			break;
		}
	}

	private void reqFindPass() {
		if (StringUtil.isStringEmpty(editPhone.getText().toString())) {
			context.showMToast(context.getString(R.string.reg_hint_1));
			return;
		}
		if (editPhone.getText().toString().length() < 11) {
			context.showMToast(context.getString(R.string.login_error_tip_3));
			return;
		}
		if (StringUtil.isStringEmpty(editCode.getText().toString())) {
			context.showMToast(context.getString(R.string.reg_hint_2));
			return;
		}
		if (StringUtil.isStringEmpty(editPass1.getText().toString())) {
			context.showMToast(context.getString(R.string.reg_hint_5));
			return;
		}
		// The new password needs at least 6 characters, and both entries must match exactly.
		if (editPass1.getText().toString().length() < 6) {
			context.showMToast(context.getString(R.string.login_error_tip_4));
			return;
		}
		if (StringUtil.isStringEmpty(editPass2.getText().toString())) {
			context.showMToast(context.getString(R.string.reg_hint_6));
			return;
		}
		if (!editPass1.getText().toString()
				.equals(editPass2.getText().toString())) {
			context.showMToast(context.getString(R.string.reg_error_tip_2));
			return;
		}
		LayoutUtil.hideSoftInputBoard(context, this);
		// The segments go into the path unescaped, in the order key, code, phone, and then the
		// password passed through Encryption.MD5 with 16, so the plain password is never sent.
		StringBuffer sb = new StringBuffer();
		sb.append("http://api.service.example:8081/APIServer/v1/");
		sb.append("user/");
		sb.append(key);
		sb.append("/");
		sb.append(editCode.getText().toString());
		sb.append("/");
		sb.append(editPhone.getText().toString());
		sb.append("/");
		sb.append(Encryption.MD5(editPass1.getText().toString(), 16));
		context.showProgressDialog(null);
		// The body is empty; all the data travels in the path.
		MRequest.getInstance().doPutJson(sb.toString(), "",
				1010, context, null);
	}

	private void myRun() {
		isRunning = true;
		// Reset on each start, so a second round counts from 60 again.
		count = 60;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (isRunning) {
						// Each tick sleeps before it decrements, so the first message comes a
						// second after the tap with count 59, and the 60th tick sends 2 and stops
						// the loop.
						Thread.sleep(1000);
						count--;
						if (count == 0) {
							context.sendHandlerMessage(102, 2);
							isRunning = false;
							count = 60;
						} else {
							context.sendHandlerMessage(102, 1);
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}

	public void setKey(String key) {
		this.key = key;
	}
}
