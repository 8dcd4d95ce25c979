/*
 * Drives the sign-in screen. It checks the phone and password fields, sends the account request,
 * and reacts to replies that arrive in baseHandleMessage, keyed by msg.what. The reply to the
 * account request stores the credentials in ConfigApp and lets LoginLogic sync any locally stored
 * devices first. It then requests the device list and finally hands off to the capture or home
 * screen. The register and find-password panels are views layered over the form: onClick opens
 * them, and the message cases drive their steps. LoginLogic's syncing flag holds back login,
 * registration and leaving while a device sync runs.
 */
package com.tw.dm;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.LoginLogic;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.ConnectManager;
import com.tw.dm.network.MRequest;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.Encryption;
import com.tw.dm.util.FileUtils;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.view.FindPassView;
import com.tw.dm.view.RegisterView;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private FindPassView findPass;
	private RegisterView regView;
	private LinearLayout loginContainer;
	/**
	 * Set only when back actually leaves this screen, and read by clearData to decide whether the
	 * shared MainLogic and ConnectManager are torn down too.
	 */
	private boolean isExit;

	@Override
	public void init() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.login);
		initData();
		initComp();
	}

	@Override
	public void baseHandleMessage(Message msg) {
		switch (msg.what) {
		// 1001 is the request code reqLogin hands to doGet, so this runs on the account reply. The
		// typed fields are saved to ConfigApp before syncing so later steps read them from there.
		case 1001:
			ConfigApp.setTelephone(loginEditName.getText().toString());
			ConfigApp.setPassword(loginEditPass.getText().toString());
			// 本地表里有设备时先同步（1119/1120），同步完再取设备列表
			LoginLogic.getIns().synLocalDevice(this);
			// When LoginLogic reports no sync in progress, the device list is requested at once;
			// otherwise case 1120 requests it after the last device is synced.
			if (!LoginLogic.getIns().isSyning()) {
				doLogin();
			}
			commitPhoneInfo();
			break;

		case 1002:
			dismissProgress();
			showMToast(getString(R.string.zhucechenggong));
			regView.saveInfo();
			if (!StringUtil.isStringEmpty(ConfigApp.getTelephone())) {
				// The name is set before the password because the name watcher clears the password
				// on every change.
				loginEditName.setText(ConfigApp.getTelephone());
				loginEditPass.setText(ConfigApp.getPassword());
				loginEditName.setSelection(ConfigApp.getTelephone().length());
			}
			regView.mRightOut(200);
			// Goes straight to the device request; no new account request is sent after
			// registering.
			doLogin();
			break;

		case 1008:
			dismissProgress();
			if (findPass.getVisibility() == View.VISIBLE) {
				// The key goes to whichever panel is open; if the find-password panel is hidden,
				// the register panel receives it.
				findPass.setKey(msg.obj + "");
			} else {
				regView.setKey(msg.obj + "");
			}
			break;

		case 1009:
			dismissProgress();
			// A non-null obj carries an error text to show; null means the step succeeded and the
			// panel advances.
			if (msg.obj != null) {
				showMToast(msg.obj + "");
			} else {
				regView.smsCodeNext();
			}
			break;

		case 1010:
			dismissProgress();
			if (msg.obj != null) {
				showMToast(msg.obj + "");
			} else {
				showMToast(getString(R.string.find_pass_tip));
				if (findPass.getVisibility() == View.VISIBLE) {
					findPass.mRightOut();
				}
			}
			break;

		case 1014:
			dismissProgress();
			if (msg.obj != null) {
				// Here any non-null obj shows one fixed message rather than its own text.
				showMToast(getString(R.string.rsp_code_108));
			} else {
				regView.showNext();
			}
			break;

		case 1118:
			doDevices();
			break;

		case 1119:
			LoginLogic.getIns().synDevice(this);
			break;

		case 1120:
			LogUtil.d("synCount=" + LoginLogic.getIns().getSynCount()
					+ " isSyning=" + LoginLogic.getIns().isSyning());
			// The count rises as devices finish. For example, with 3 local devices the third 1120
			// message (3 >= 3) clears the flag and requests the device list.
			if (LoginLogic.getIns().getSynCount() >= LoginLogic.getIns()
					.getDeviceSize()) {
				LoginLogic.getIns().setSyning(false);
				MRequestUtil.reqDevices(this);
				showProgressDialog(getString(R.string.login_tip_1));
			}
			break;

		case -100:
			showMToast(msg.obj + "");
			break;

		case -101:
			showMToast(msg.obj + "");
			break;

		case -102:
			showMToast("授权成功 " + ConfigApp.getTaoBaoUserNick());
			// Login is only retried if a phone number is already entered; during a sync the sync
			// tip is shown instead.
			if (!StringUtil.isStringEmpty(loginEditName.getText().toString())) {
				if (LoginLogic.getIns().isSyning()) {
					showProgressDialog(getString(R.string.syn_tip));
				} else {
					reqLogin();
				}
			}
			break;

		case 101:
			// obj must parse as an integer, or Integer.valueOf throws NumberFormatException.
			regView.updateView(Integer.valueOf(msg.obj + ""));
			break;

		case 102:
			findPass.updateView(Integer.valueOf(msg.obj + ""));
			dismissProgress();
			// A sync still flagged as running leads straight to the device request here.
			if (LoginLogic.getIns().isSyning()) {
				MRequestUtil.reqDevices(this);
				showProgressDialog(getString(R.string.login_tip_1));
			}
			break;
		}
	}

	private void initData() {
		// Stores the SD card path and screen size where other screens read them, through ConfigApp
		// and AppApplication.
		ConfigApp.setSDCardPath(FileUtils.findSDCardPath(this));
		DisplayMetrics dm = DeviceUtil.getDisplayMetrics(this);
		AppApplication.getIns().setScreen_h(dm.heightPixels);
		AppApplication.getIns().setScreen_w(dm.widthPixels);
	}

	private EditText loginEditName;
	private EditText loginEditPass;

	private void initComp() {
		findViewById(R.id.login_btn).setOnClickListener(this);
		loginContainer = (LinearLayout) findViewById(R.id.login_container_id);
		loginContainer.setOnClickListener(this);
		loginEditName = (EditText) findViewById(R.id.login_edit_name);
		loginEditPass = (EditText) findViewById(R.id.login_edit_pass);
		findViewById(R.id.login_btn).setOnClickListener(this);
		findViewById(R.id.login_top_right_btn).setOnClickListener(this);
		// Changing the account clears the stored password
		loginEditName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				loginEditPass.setText("");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		// Stored credentials prefill the form. The password is set after the name because setting
		// the name fires the watcher that empties it. The cursor then moves to the end of the
		// number.
		if (!StringUtil.isStringEmpty(ConfigApp.getTelephone())) {
			loginEditName.setText(ConfigApp.getTelephone());
			loginEditPass.setText(ConfigApp.getPassword());
			loginEditName.setSelection(loginEditName.getText().toString()
					.length());
		}
		regView = (RegisterView) findViewById(R.id.reg_view_id);
		regView.setOnClickListener(this);
		findPass = (FindPassView) findViewById(R.id.find_pass_view_id);
		findViewById(R.id.find_pass_text).setOnClickListener(this);
		findPass.setOnClickListener(this);

		// With prefilled credentials of valid length this starts the login as soon as the screen
		// is built.
		reqLogin();
	}

	@Override
	public void clearData() {
		LogUtil.e("LoginActivity clearData()");
		dismissProgress();
		// LoginLogic is always destroyed, but MainLogic and ConnectManager survive unless the user
		// backed out, so a hand-off to the next screen keeps them.
		if (isExit) {
			MainLogic.destroy();
			ConnectManager.destroy();
		}
		LoginLogic.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			reqLogin();
			break;

		case R.id.login_container_id:
			LayoutUtil.hideSoftInputBoard(this, loginContainer);
			break;

		case R.id.login_top_right_btn:
			// Registration cannot open while a device sync runs; the sync tip is shown instead.
			if (LoginLogic.getIns().isSyning()) {
				showProgressDialog(getString(R.string.syn_tip));
			} else {
				LayoutUtil.hideSoftInputBoard(this, loginContainer);
				regView.mRightIn(400);
				regView.resetView();
			}
			break;

		case R.id.find_pass_text:
			findPass.mRightIn();
			findPass.initView();
			break;
		}
	}

	private void doLogin() {
		MRequestUtil.reqDevices(this);
		showProgressDialog(getString(R.string.login_tip_1));
	}

	private void doDevices() {
		Intent intent = new Intent();
		// With no devices the user goes to CaptureActivity to add one, with "login" recorded as
		// the source; otherwise HomeActivity opens. Both get from=login, and this activity then
		// closes.
		if (MainLogic.getIns().getDeviceList().size() == 0) {
			intent.setClass(this, CaptureActivity.class);
			ConfigApp.setAddFrom("login");
		} else {
			intent.setClass(this, HomeActivity.class);
		}
		intent.putExtra("from", "login");
		startActivity(intent);
		ActExit();
	}

	private void reqLogin() {
		// Incomplete input is ignored silently
		if (StringUtil.isStringEmpty(loginEditName.getText().toString())
				|| StringUtil.isStringEmpty(loginEditPass.getText().toString())) {
		} else if (loginEditName.getText().toString().length() < 11) {
		} else {
			// Reached only with both fields filled and a name of at least 11 characters. For
			// example, a 10-digit number sends nothing, while an 11-digit one with a 5-character
			// password shows the error tip.
			if (loginEditPass.getText().toString().length() < 6) {
				showMToast(getString(R.string.pass_error_tip));
				return;
			} else {
				String textPass = loginEditPass.getText().toString();
				// Only the MD5 result of the password goes into the query. auth_key is an MD5 of
				// the telephone, that digest, the app name and a fixed string, joined in that
				// order.
				String pass = Encryption.MD5(textPass, 16);
				StringBuffer sb = new StringBuffer();
				sb.append("telephone=");
				sb.append(loginEditName.getText().toString());
				sb.append("&password_md5=");
				sb.append(pass);
				sb.append("&app_name=");
				sb.append("dm_app");
				sb.append("&auth_key=");
				sb.append(Encryption.MD5(loginEditName.getText().toString()
						+ pass + "dm_app" + "AUTH_KEY_PLACEHOLDER", 16));
				// The reply comes back to baseHandleMessage as message 1001.
				MRequest.getInstance().doGet(
						"http://api.service.example:8081/APIServer/v1/user/account?"
								+ sb.toString(), 1001, this, null, false);
				showProgressDialog(R.string.zhengzaidenglu);
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back does nothing while the register or find-password panel is shown, and during a sync
		// it only shows the tip.
		if (regView.getVisibility() == View.VISIBLE
				|| findPass.getVisibility() == View.VISIBLE) {
		} else {
			if (LoginLogic.getIns().isSyning()) {
				showProgressDialog(getString(R.string.syn_tip));
			} else {
				super.onBackPressed();
				isExit = true;
			}
		}
	}

	private void commitPhoneInfo() {
		String tel = ConfigApp.getTelephone();
		// Sent only for a non-empty number for which ConfigApp.getDaPhone returns an empty value.
		if (!StringUtil.isStringEmpty(tel)
				&& StringUtil.isStringEmpty(ConfigApp.getDaPhone(tel))) {
			StringBuffer sb = new StringBuffer();
			sb.append("http://api.service.example:8081/APIServer/v1/");
			sb.append("messages/app/");
			sb.append("2.3");
			sb.append("/");
			sb.append(tel);
			TelephonyManager tm = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			DisplayMetrics dm = DeviceUtil.getDisplayMetrics(this);
			AppApplication.getIns().setScreen_h(dm.heightPixels);
			AppApplication.getIns().setScreen_w(dm.widthPixels);
			JSONObject json = new JSONObject();
			// A failure while filling the JSON is swallowed, so the request still goes out with
			// whatever keys were added before it.
			try {
				json.put("imei", tm.getDeviceId());
				json.put("model", android.os.Build.MODEL);
				json.put("brand", android.os.Build.BRAND);
				json.put("version", android.os.Build.VERSION.RELEASE);
				json.put("sdk", android.os.Build.VERSION.SDK);
				json.put("pixel", dm.widthPixels + "x" + dm.heightPixels);
			} catch (Exception e) {
			}
			LogUtil.d("commitPhoneInfo() tel=" + tel);
			// Posted with request code 1013 and the app key; baseHandleMessage has no case for
			// 1013, so its reply is not acted on here.
			MRequest.getInstance().doPostJson(sb.toString(), json.toString(),
					1013, this, ConfigApp.getAppKey());
		}
	}
}
