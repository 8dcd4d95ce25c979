/*
 * Runs a phone registration as panels inside one view. Step 1 takes a phone number and asks the
 * server whether it exists. The regLayoutx panel then shows the number with the fixed +86 code.
 * Step 2 requests and checks an SMS code, with a 60-second countdown before a new code can be
 * requested. Step 3 collects a nickname and password and posts the new account. The public methods
 * showNext, setKey, smsCodeNext and updateView let the host BaseActivity advance these steps.
 * doBack walks the panels in reverse.
 */
package com.tw.dm.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.dm.BaseActivity;
import com.tw.dm.R;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.network.MRequest;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.Encryption;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.StringUtil;

import org.json.JSONObject;

public class RegisterView extends BaseRelativeLayout implements View.OnClickListener {

	/**
	 * This code is shown with a leading "+" and is sent with every SMS code request.
	 */
	private static final String countryCode = "86";
	private Button next1;
	private TextView leftText, rightText;
	private BaseActivity context;
	private EditText editPhone, editCode, editNick, editPwd, editPwd2;
	/**
	 * Set through setKey and sent with the typed SMS code to reqSmsCodeOk. resetView clears it to
	 * an empty string.
	 */
	private String key;
	/**
	 * Seconds left in the SMS countdown. It starts at 60 and is restored to 60 whenever the
	 * countdown ends or is cancelled.
	 */
	private int count = 60;
	/**
	 * True while a countdown runs. It both keeps the countdown loop going and blocks a new SMS
	 * request.
	 */
	private boolean isRunning;
	/**
	 * Volatile so that a countdown thread sees it has been replaced by a newer one and stops.
	 */
	private volatile Thread runner;// 最后启动的倒计时线程

	private TextView regLayout2Text1_1, regLayout2Text2, regRxText1;
	private RelativeLayout regLayout1, regLayout2, regLayout3, regLayoutx;

	public RegisterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (BaseActivity) context;
		LayoutInflater.from(context).inflate(R.layout.register_layout, this);
		initComp();
	}

	private void initComp() {
		leftText = (TextView) this.findViewById(R.id.reg_back_id);
		rightText = (TextView) this.findViewById(R.id.reg_ok_id);

		leftText.setOnClickListener(this);
		rightText.setOnClickListener(this);

		regLayout1 = (RelativeLayout) this.findViewById(R.id.reg_rlayout1);
		editPhone = (EditText) this.findViewById(R.id.reg_rlayout1_edit1);
		next1 = (Button) this.findViewById(R.id.reg_rlayout1_btn1);
		next1.setOnClickListener(this);
		this.findViewById(R.id.reg_rlayout1_r1).setOnClickListener(this);
		editPhone.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Only the button style changes here. The button still responds when the field is
			// empty, but reqCheckTelephone ignores empty input.
			@Override
			public void afterTextChanged(Editable s) {
				if (StringUtil.isStringEmpty(s.toString())) {
					next1.setBackgroundResource(R.drawable.add_btn_hui);
				} else {
					next1.setBackgroundResource(R.drawable.login_btn_bg);
				}
			}
		});
		regLayout2 = (RelativeLayout) this.findViewById(R.id.reg_rlayout2);
		regLayout2Text1_1 = (TextView) this.findViewById(R.id.reg_rlayout2_text1_1);
		regLayout2Text2 = (TextView) this.findViewById(R.id.reg_rlayout2_text2);
		editCode = (EditText) this.findViewById(R.id.reg_rlayout2_edit1);
		regLayout2.setOnClickListener(this);
		regLayout2Text2.setOnClickListener(this);
		this.findViewById(R.id.reg_rlayout2_btn1).setOnClickListener(this);

		regLayout3 = (RelativeLayout) this.findViewById(R.id.reg_rlayout3);
		editNick = (EditText) this.findViewById(R.id.reg_rlayout3_edit1);
		editPwd = (EditText) this.findViewById(R.id.reg_rlayout3_edit2);
		editPwd2 = (EditText) this.findViewById(R.id.reg_rlayout3_edit3);
		regLayout3.setOnClickListener(this);
		this.findViewById(R.id.reg_rlayout3_btn1).setOnClickListener(this);

		regLayoutx = (RelativeLayout) this.findViewById(R.id.reg_rlayout_x);
		regRxText1 = (TextView) this.findViewById(R.id.reg_rx_text_1);
		regLayoutx.setOnClickListener(this);
		this.findViewById(R.id.reg_rx_text_2).setOnClickListener(this);
		this.findViewById(R.id.reg_rx_text_3).setOnClickListener(this);
	}

	/**
	 * Returns to step 1 with every field, the key and the resend label cleared. It does not stop a
	 * running countdown or hide regLayoutx.
	 */
	public void resetView() {
		regLayout1.setVisibility(VISIBLE);
		regLayout2.setVisibility(GONE);
		regLayout3.setVisibility(GONE);
		leftText.setText(R.string.fanhui);
		rightText.setVisibility(INVISIBLE);
		editPhone.setText("");
		editCode.setText("");
		editNick.setText("");
		editPwd.setText("");
		editPwd2.setText("");
		regLayout2Text2.setText(getResources().getString(R.string.dianjihuoqu));
		key = "";
	}

	/**
	 * Stores the phone number and the plain password text as typed.
	 */
	public void saveInfo() {
		ConfigApp.setTelephone(editPhone.getText().toString());
		ConfigApp.setPassword(editPwd.getText().toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reg_back_id:
			doBack();
			break;
		case R.id.reg_ok_id: {
			LayoutUtil.hideSoftInputBoard(context, regLayout3);
			mRightOut(200);
		}
			break;
		// show the country code list
		case R.id.reg_rlayout1_r1:
			context.sendHandlerMessage(103, null);
			break;
		case R.id.reg_rlayout1_btn1: {
			reqCheckTelephone();
		}
			break;
		// request a new SMS code unless the countdown is still running
		case R.id.reg_rlayout2_text2: {
			// A tap during the countdown does nothing. A new code can be requested only after the
			// countdown reaches zero or doBack clears isRunning.
			if (isRunning) {
				return;
			} else {
				if (!DeviceUtil.isNetworkConnected()) {
					// network error
					context.sendHandlerMessage(603, null);
					return;
				}
				context.showProgressDialog(null);
				MRequestUtil.reqSmsCode(context, editPhone.getText().toString(), countryCode);
				myRun();
			}

		}
			break;
		case R.id.reg_rlayout2_btn1: {
			if (!StringUtil.isStringEmpty(editCode.getText().toString())) {
				context.showProgressDialog(null);
				MRequestUtil.reqSmsCodeOk(context, editCode.getText().toString(), key);
			}
		}
			break;
		case R.id.reg_rlayout3_btn1: {
			LayoutUtil.hideSoftInputBoard(context, regLayout3);
			reqRegister();
		}
			break;
		case R.id.reg_rx_text_2: {
			regLayoutx.setVisibility(GONE);
		}
			break;
		// Confirming the number moves to step 2 and shows the number with its code. It then sends
		// the first SMS request and starts the countdown right away.
		case R.id.reg_rx_text_3: {
			leftText.setText(R.string.shangyibu);
			rightText.setVisibility(VISIBLE);

			regLayout1.setVisibility(GONE);
			regLayoutx.setVisibility(GONE);
			regLayout2.setVisibility(VISIBLE);
			regLayout2Text1_1.setText("+" + countryCode + editPhone.getText().toString());

			context.showProgressDialog(null);
			MRequestUtil.reqSmsCode(context, editPhone.getText().toString(), countryCode);
			myRun();

		}
			break;
		default:
			break;
		}
	}

	/**
	 * From step 3 or step 1, the whole view slides out through mRightOut(200); step 3 does not
	 * return to step 2. From step 2, it returns to step 1, clears isRunning so the countdown loop
	 * stops at its next check, and restores the resend label.
	 */
	public void doBack() {
		if (regLayout3.getVisibility() == VISIBLE) {
			LayoutUtil.hideSoftInputBoard(context, regLayout3);
			mRightOut(200);
		} else if (regLayout2.getVisibility() == VISIBLE) {
			LayoutUtil.hideSoftInputBoard(context, regLayout2);
			isRunning = false;
			count = 60;
			regLayout2Text2.setText(getResources().getString(R.string.dianjihuoqu));
			regLayout1.setVisibility(VISIBLE);
			regLayout2.setVisibility(GONE);
			rightText.setVisibility(INVISIBLE);
			leftText.setText(R.string.fanhui);
		} else if (regLayout1.getVisibility() == VISIBLE) {
			LayoutUtil.hideSoftInputBoard(context, regLayout1);
			mRightOut(200);
		}
	}

	/**
	 * Switches from step 2 to step 3. The countdown is left running.
	 */
	public void smsCodeNext() {
		LayoutUtil.hideSoftInputBoard(context, regLayout2);
		regLayout3.setVisibility(VISIBLE);
		regLayout2.setVisibility(GONE);

		leftText.setText(R.string.quxiao);
		rightText.setVisibility(GONE);
	}

	/**
	 * Index 1 formats reg_hint_3 with the current count, for example 59 after the first tick, and
	 * index 2 restores the "tap to get" label. These match the 1 and 2 that the countdown thread
	 * sends. Any other index leaves the label unchanged.
	 */
	public void updateView(int index) {
		if (index == 1) {
			regLayout2Text2.setText(String.format(getResources().getString(R.string.reg_hint_3), count));
		} else if (index == 2) {
			regLayout2Text2.setText(getResources().getString(R.string.dianjihuoqu));
		}
	}

	/**
	 * Checks run in this order. An empty nickname shows a toast. An empty password returns
	 * silently. Mismatched passwords show a toast. Only after these checks is the account posted,
	 * tagged 1002. The phone number is not re-checked here.
	 */
	private void reqRegister() {
		String tel = editPhone.getText().toString();
		String pwd = editPwd.getText().toString();
		String nick = editNick.getText().toString();
		if (StringUtil.isStringEmpty(nick)) {
			context.showMToast(context.getString(R.string.reg_hint_4));
			return;
		}

		if (StringUtil.isStringEmpty(pwd)) {
			return;
		} else {
			String pwd2 = editPwd2.getText().toString();
			if (!pwd.equals(pwd2)) {
				context.showMToast(context.getString(R.string.reg_tip_4));
				return;
			}
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("telephone", tel);
			jsonObject.put("password_md5", Encryption.MD5(pwd, 16));
			jsonObject.put("app_name", "dm_app");
			jsonObject.put("nickname", nick);
			// auth_key is MD5(…, 16) of these parts concatenated in this order: the phone number,
			// the MD5(pwd, 16) result, the app name and a fixed key string. Changing the order or
			// any part changes the digest.
			String connect = tel + Encryption.MD5(pwd, 16) + "dm_app" + "YOUR_ACCOUNT_KEY";
			jsonObject.put("auth_key", Encryption.MD5(connect, 16));
		} catch (Exception e) {
			// If a put fails, the exception is printed and the request is still sent with whatever
			// fields were added.
			e.printStackTrace();
		}

		context.showProgressDialog(null);
		MRequest.getInstance().doPostJson("http://api.service.example:8081/APIServer/v1/user/account?",
				jsonObject.toString(), 1002, context, null);
	}

	// SMS code countdown: reports each second, resets after 60 seconds
	private void myRun() {
		// Both values are set before the thread starts, so a tap that arrives at once is already
		// blocked at the isRunning check.
		isRunning = true;
		count = 60;
		runner = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (isRunning) {
						Thread.sleep(1000);
						// Each myRun call replaces runner, so an older thread that wakes up sees
						// it is no longer the latest and quits instead of also decrementing count.
						if (runner != Thread.currentThread()) {
							break;
						}
						count--;
						// On the 60th one-second tick, count reaches 0. The thread then sends 2,
						// clears isRunning so the loop ends and resending is allowed again, and
						// restores count to 60. Earlier ticks send 1 while count goes from 59 down
						// to 1.
						if (count == 0) {
							context.sendHandlerMessage(101, 2);
							isRunning = false;
							count = 60;
						} else {
							context.sendHandlerMessage(101, 1);
						}
					}
				} catch (Exception e) {
				}
			}
		});
		runner.start();
	}

	public void setKey(String key) {
		this.key = key;
	}

	/**
	 * Empty input is ignored. Fewer than 11 characters shows a toast; for example, a 10-digit
	 * number is rejected. With 11 or more characters and a network connection, the number is
	 * appended to the request path and posted with an empty body, tagged 1014.
	 */
	private void reqCheckTelephone() {
		String tel = editPhone.getText().toString();
		if (!StringUtil.isStringEmpty(tel)) {
			if (tel.length() < 11) {
				context.showMToast(context.getString(R.string.login_error_tip_3));
			} else {
				if (!DeviceUtil.isNetworkConnected()) {
					context.sendHandlerMessage(603, null);
					return;
				}
				context.showProgressDialog(null);
				MRequest.getInstance().doPostJson(
						"http://api.service.example:8081/APIServer/v1/user/account/exist/" + tel, "", 1014,
						context, null);
			}
		}
	}

	/**
	 * Shows the confirmation panel over step 1; regLayout1 stays visible beneath it.
	 */
	public void showNext() {
		LogUtil.d("reg_rlayout1_btn1 countryCode=" + countryCode);
		LayoutUtil.hideSoftInputBoard(context, editPhone);
		regLayoutx.setVisibility(VISIBLE);
		regRxText1.setText("+" + countryCode + editPhone.getText().toString());
	}
}
