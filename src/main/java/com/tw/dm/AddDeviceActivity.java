/*
 * Runs the add-device flow that follows a QR scan. parseResultCode reads the scanned text from the
 * launching intent and picks one of three result panels. On the serial path it stores the serial,
 * device flag and product type on the ConnectManager singleton; on the key path it sends a QR add
 * request. From the first panel, a tap on ordinary Wi‑Fi starts a location lookup. Message 102
 * then slides in either the hand-config view or the soft-AP view, chosen by the device flag, and
 * later codes bring in the nickname view. Request results, timers and UI steps all arrive as
 * Message codes through BaseActivity's handler and are dispatched in baseHandleMessage.
 */
package com.tw.dm;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.ConnectManager;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.receiver.MReceiver;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.view.AddDevDingWeiView;
import com.tw.dm.view.AddDevHandView;
import com.tw.dm.view.AddDevSoftApView;
import com.tw.dm.view.ReNickView;

/**
 * 添加设备 包含 3道配网方式
 */
public class AddDeviceActivity extends BaseActivity implements
		AMapLocationListener {

	private WebView webView;
	/**
	 * sn is filled only on the "sn=" scan path; case 102 does nothing while it is empty, so the
	 * key path never enters Wi‑Fi configuration.
	 */
	private String sn, result;
	private TextView result1Text, result2Text, result1Help, textCodeError;
	private Button resultBtn;
	private ImageView result1Img;

	private RelativeLayout result1Rlayout, result2Rlayout, result3Rlayout,
			webContainer;

	private AddDevDingWeiView dwView;
	private AddDevSoftApView apView;
	private AddDevHandView hcView;
	private ReNickView rnView;

	private RelativeLayout menuLayout;

	private MReceiver mReceiver;

	/**
	 * initData must run before initComp, because parseResultCode inside initComp reads the result
	 * field that initData sets.
	 */
	@Override
	public void init() {
		setContentView(R.layout.add_device);
		initData();
		initComp();
	}

	@Override
	public void baseHandleMessage(Message msg) {
		switch (msg.what) {
		// BaseActivity.mCallback re-posts a successful request type as the message code, so a
		// success for type 1123 lands here.
		case 1123:
			// 添加设备成功
			dismissProgress();
			if ("login".equals(ConfigApp.getAddFrom())) {
				Intent intent = new Intent();
				intent.setClass(this, HomeActivity.class);
				startActivity(intent);
				ActExit();
			} else {
				setResult(Activity.RESULT_OK, getIntent());
				ActExit();
			}
			// finish() does not end this method, so the device and product ids are still copied to
			// MainLogic after the exit is queued.
			if (!StringUtil.isStringEmpty(ConnectManager.getIns().getDeviceId())) {
				MainLogic.getIns().setDeviceId(
						ConnectManager.getIns().getDeviceId());
				MainLogic.getIns().setProductId(
						ConnectManager.getIns().getProductId());
			}
			break;
		case 1124:
			// 添加设备错误
			dismissProgress();
			// obj is the failure code passed by the four-argument mCallback. It shows the error
			// panel, and only 315 and 307 change its text. Without a code, the screen toasts and
			// leaves, returning home when opened from login.
			if (msg.obj != null) {
				result1Rlayout.setVisibility(View.GONE);
				result3Rlayout.setVisibility(View.VISIBLE);
				if (Integer.valueOf("" + msg.obj) == 315) {
					textCodeError.setText(getString(R.string.sao_tip_1));
				} else if (Integer.valueOf("" + msg.obj) == 307) {
					textCodeError.setText(getString(R.string.sao_tip_2));
				}
			} else {
				showMToast(getString(R.string.sao_tip_3));
				if ("login".equals(ConfigApp.getAddFrom())) {
					Intent intentAdd = new Intent(this, HomeActivity.class);
					intentAdd.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intentAdd);
				} else {
					setResult(Activity.RESULT_OK, getIntent());
				}
				ActExit();
			}
			break;

		case 110: // 定位超时
			// Fires 10 s after dingWei. A fix that arrived first has set status 1, so this does
			// nothing. Status -2 marks the timeout, and updates are removed so no late fix is
			// delivered.
			if (dwView.getDwStatus() == 0) {
				// 未定位成功， 下一步；不再等迟到的定位
				LocationManagerProxy.getInstance(this).removeUpdates(this);
				dwView.setDwStatus(-2);
				dwView.dwTimeout();
			}
			break;
		case 99:
			dingWei();
			break;
		case 100:
			menuLayout.setVisibility(View.VISIBLE);
			break;
		case 101:
			dwView.dingWeiSuccess();
			break;
		case 102:
			// The device flag was set by parseResultCode from the serial: flagged devices go to
			// the hand-config view, and all others go to the soft-AP view, which is reset.
			if (!StringUtil.isStringEmpty(sn)) {
				if (ConnectManager.getIns().isDev3162()) {
					hcView.mRightIn(400);
					hcView.updateByWifi();
					ConnectManager.getIns().setDev3162(true);
				} else {
					// SOFTAP
					ConnectManager.getIns().setDev3162(false);
					dwView.mLeftOut(450);
					apView.mRightIn(400);
					apView.updateByWifi();
					apView.resetView();
				}
			}
			break;
		case 103:
			// softap 设置
			apView.updateView(Integer.valueOf("" + msg.obj));
			break;
		case 105:
			hcView.updateView(Integer.valueOf("" + msg.obj));
			break;
		case 106:
			hcView.mRightIn(400);
			break;
		case 107:
			// 设置昵称
			rnView.mRightIn(400);
			rnView.updateView();
			break;
		case 1011:
			hcView.updateView(6);
			break;
		case 501:
			// WIFI 变化
			if (apView != null && apView.getVisibility() == View.VISIBLE) {
				apView.updateByWifi();
			}
			if (hcView != null && hcView.getVisibility() == View.VISIBLE) {
				hcView.updateByWifi();
			}
			updateByWifi();
			break;
		case 502:
			// 重连
			if (ConnectManager.getIns().getCurDeviceInfo() != null) {
				ConnectManager.getIns().connect(
						ConnectManager.getIns().getCurDeviceInfo().getIp(),
						ConnectManager.PORT_MODULE);
			}
			break;
		case 503:
			// 设备重连
			hcView.updateView(4);
			break;
		case 1012:
			// Guards against repeated 1012 posts sliding the nickname view in twice.
			if (rnView.getVisibility() != View.VISIBLE) {
				// 显示设置昵称
				sendHandlerMessage(107, null);
			}
			break;
		case 1121:
			// 显示设置昵称
			sendHandlerMessage(107, null);
			// Because 107 is only queued, the soft-AP view is destroyed before the nickname view
			// slides in.
			apView.destroy();
			break;
		case 1119:
			// 同步设备
			MRequestUtil.reqSynDevice(this, sn);
			break;
		default:
			break;
		}
	}

	private void initData() {
		result = getIntent().getStringExtra("result");
		LogUtil.d("initData() result:" + result);
		register();
	}

	private void initComp() {
		findViewById(R.id.back_id).setOnClickListener(this);
		textCodeError = (TextView) findViewById(R.id.result3_text_name);
		result1Rlayout = (RelativeLayout) findViewById(R.id.result_rlayout_1);
		result2Rlayout = (RelativeLayout) findViewById(R.id.result_rlayout_2);
		result3Rlayout = (RelativeLayout) findViewById(R.id.result_rlayout_3);
		result2Text = (TextView) findViewById(R.id.result2_text_name);
		resultBtn = (Button) findViewById(R.id.result1_btn_xyb);
		resultBtn.setOnClickListener(this);
		findViewById(R.id.result2_btn_download).setOnClickListener(this);
		findViewById(R.id.result3_btn_re_scan).setOnClickListener(this);
		result1Help = (TextView) findViewById(R.id.result_rlayout_1_help);
		result1Help.setOnClickListener(this);
		// The anchor only gives the label link styling; the click itself is handled by the
		// listener set above.
		String html = "<html><body><font color=\"#ffffff\"><a href=>"
				+ getString(R.string.shiyongbangzhu) + "</a></body></html>";
		result1Help.setText(Html.fromHtml(html));
		result1Text = (TextView) findViewById(R.id.result_rlayout_1_text);
		result1Img = (ImageView) findViewById(R.id.result_rlayout_1_img);

		webContainer = (RelativeLayout) findViewById(R.id.result_rlayout_1_layout_1);
		webView = (WebView) webContainer.findViewById(R.id.webview_id_1);
		webView.loadUrl("http://www.devices.example/apphelp/gif.html");
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
		});

		dwView = (AddDevDingWeiView) findViewById(R.id.dingwei_view_id);
		dwView.setOnClickListener(this);
		apView = (AddDevSoftApView) findViewById(R.id.softap_view_id);
		apView.setOnClickListener(this);
		hcView = (AddDevHandView) findViewById(R.id.hand_view_id);
		hcView.setOnClickListener(this);
		rnView = (ReNickView) findViewById(R.id.renick_view_id);
		rnView.setOnClickListener(this);

		// Needs the panels and the help tip found above, since it switches their visibility.
		parseResultCode(result);
		menuLayout = (RelativeLayout) findViewById(R.id.add_menu_layout);
		menuLayout.findViewById(R.id.add_menu_layout_t1).setOnClickListener(
				this);
		menuLayout.findViewById(R.id.add_menu_layout_t2).setOnClickListener(
				this);
		menuLayout.setOnClickListener(this);
		// Sets the initial button and help-animation state from the current network.
		updateByWifi();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			// Back opens the menu layout through message 100 instead of finishing.
			sendHandlerMessage(100, null);
			break;
		case R.id.result2_btn_download:

			break;
		// Applies the same test as updateByWifi. With no network, a non‑Wi‑Fi network, or an SSID
		// containing DM_, a toast blocks the step. Otherwise the current SSID is recorded on
		// ConnectManager before the location lookup starts.
		case R.id.result1_btn_xyb:
			// 进入配网 UI
			if (!DeviceUtil.isNetworkConnected()
					|| !DeviceUtil.isWifi()
					|| (DeviceUtil.isNetworkConnected() && DeviceUtil
							.getSsid(this).contains("DM_"))) {
				showMToast(getString(R.string.add_tip_21));
			} else {
				ConnectManager.getIns().setSsid(DeviceUtil.getSsid(this));
				dwView.mRightIn(400);
				dingWei();
			}
			break;
		case R.id.result3_btn_re_scan:
			// 重新扫描
			Intent intent = new Intent(this, CaptureActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		case R.id.result_rlayout_1_help:
			Uri uri = Uri.parse("http://www.devices.example/apphelp/help_android.html");
			// The help page depends on the device flag set during parsing.
			if (ConnectManager.getIns().isDev3162()) {
				uri = Uri.parse("http://www.devices.example/apphelp/help_newair_android.html");
			}
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			break;
		case R.id.add_menu_layout:
			menuLayout.setVisibility(View.GONE);
			break;
		case R.id.add_menu_layout_t1:
			menuLayout.setVisibility(View.GONE);
			break;
		case R.id.add_menu_layout_t2:
			// Closes the menu and reopens the scanner, finishing this screen.
			menuLayout.setVisibility(View.GONE);
			Intent intentDS = new Intent(this, CaptureActivity.class);
			intentDS.putExtra("is_exit", true);
			startActivity(intentDS);
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			break;
		}
	}

	private void parseResultCode(String result) {
		// 0 配网， 1 直接在列表显示 ， 2 二维码错误
		int status = 0;
		try {
			// Any exception, including a null result or a serial too short to slice, is caught
			// below and shows the error panel.
			if (!result.contains("http://m.sample-vendor.example")) {
				// 扫描到错误的二维码
				status = 2;
			} else if (result.contains("sn=")) {
				// sn is everything after the first "sn=", including anything that follows it.
				sn = result.substring(result.indexOf("sn=") + "sn=".length());
				ConnectManager.getIns().setSn(sn);
				LogUtil.d("parseResultCode() sn=" + sn);
				String pre = sn.substring(0, 2);
				if (!"DM".equals(pre)) {
					status = 2;
				}
				if (sn.contains("DMEA")) {
					ConnectManager.getIns().setDev3162(true); // 是3162 的设备
					// Example: sn "DMEAXF500…" gives prefix "DM", type code "XF" (chars 4–5) and
					// xfType "500" (chars 6–8), so the XF tip is shown. "DMEAAP…" sets purifier
					// and leaves the tip untouched.
					String typeCode = sn.substring(4, 6);
					if ("AP".equals(typeCode)) {
						ConnectManager.getIns().setCurProductType(
								"purifier");

					} else if ("XF".equals(typeCode)) {
						// XF
						ConnectManager.getIns().setCurProductType(
								"new_air");

						String xfType = sn.substring(6, 9);

						if (!"350".equals(xfType) && !"500".equals(xfType)) {
							findViewById(R.id.help_tip_xf500).setVisibility(
									View.GONE);
						} else {
							findViewById(R.id.help_tip_xf500).setVisibility(
									View.VISIBLE);
						}
					}
				} else {
					ConnectManager.getIns().setDev3162(false);
				}
			} else if (result.contains("key=")) {
				String key = result.substring(result.indexOf("key=")
						+ "key=".length());
				MRequestUtil.reqQRCodeAdd(key, AddDeviceActivity.this);
				showProgressDialog(null);
			} else {
				status = 2;
			}
		} catch (Exception e) {
			status = 2;
		}
		if (status == 0) {
			result1Rlayout.setVisibility(View.VISIBLE);
			result2Rlayout.setVisibility(View.GONE);
			result3Rlayout.setVisibility(View.GONE);
		} else if (status == 1) {
			result1Rlayout.setVisibility(View.GONE);
			result2Rlayout.setVisibility(View.VISIBLE);
			result3Rlayout.setVisibility(View.GONE);
		} else if (status == 2) {
			result1Rlayout.setVisibility(View.GONE);
			result2Rlayout.setVisibility(View.GONE);
			result3Rlayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void clearData() {
		// Runs from onDestroy. It stops the receiver and location updates before destroying the
		// config views and the ConnectManager instance.
		unRegister();
		LocationManagerProxy.getInstance(this).removeUpdates(this);
		apView.destroy();
		hcView.destroy();
		ConnectManager.destroy();
	}

	@Override
	public void onBackPressed() {
		// Checks run in order: hand, location, then soft-AP, and short-circuit. A visible view
		// whose doBack returns false consumes the press, and views after it are not asked. The
		// menu appears only when the nickname view is hidden and every visible view lets go.
		if (rnView.getVisibility() != View.VISIBLE
				&& (hcView.getVisibility() != View.VISIBLE || hcView.doBack())
				&& (dwView.getVisibility() != View.VISIBLE || dwView.doBack())
				&& (apView.getVisibility() != View.VISIBLE || apView.doBack())) {
			sendHandlerMessage(100, null);
		}
	}

	/**
	 * 获取经纬度
	 */
	private void dingWei() {
		// Uses the "lbs" provider with a 1000 ms minimum interval and a 1 m minimum distance.
		// Status 0 plus the 10 s message 110 form the timeout pair checked in baseHandleMessage.
		LocationManagerProxy.getInstance(this).requestLocationUpdates(
				"lbs", 1000, 1, this);
		dwView.setDwStatus(0);
		sendHandlerMessageDelayed(110, 10000);
	}

	private void register() {
		try {
			mReceiver = new MReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			// 链接中
			filter.addAction(MReceiver.ACTION_NET_CONNECTING);
			// tcp 链接
			filter.addAction(MReceiver.ACTION_TCP_CONNECT);
			// tcp 链接断开
			filter.addAction(MReceiver.ACTION_TCP_DISCONNECT);
			registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			LogUtil.e("register() e=" + e.toString());
		}

	}

	private void unRegister() {
		try {
			if (mReceiver != null) {
				unregisterReceiver(mReceiver);
			}
		} catch (Exception e) {
			LogUtil.e("unRegister() e=" + e.toString());
		}
	}

	/**
	 * The four android.location callbacks are empty; only the AMapLocation overload acts on a fix.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	@Override
	public void onLocationChanged(AMapLocation arg0) {
		// A null fix is ignored and leaves the 10 s timeout in charge. Setting status 1 first
		// makes any pending 110 a no-op.
		if (arg0 != null) {
			dwView.setDwStatus(1);
			LogUtil.d("onLocationChanged() arg0=" + arg0.getCity() + " ."
					+ arg0.getDistrict() + " .." + arg0.getAccuracy());
			// 获取经纬度成功后，停止定位。接着连接wifi等进行下一步
			LocationManagerProxy.getInstance(this).removeUpdates(this);
			String city = "";
			String city1 = "";
			if (!StringUtil.isStringEmpty(arg0.getCity())) {
				city1 = arg0.getCity();
				// Example: city "A市" stores "A", while city1 keeps "A市". With desc "P A市 B路",
				// descResult is " B路", stored as "B路". An empty city makes indexOf return 0, so
				// the whole desc is kept.
				city = arg0.getCity().replace("市", "");
			}
			String desc = arg0.getExtras().getString("desc");
			String descResult = desc.substring(desc.indexOf(city1, 0)
					+ city1.length());

			ConfigApp.setCurCity(city);
			ConfigApp.setCurProvince(arg0.getProvince());
			ConfigApp.setCurLong(arg0.getLongitude());
			ConfigApp.setCurLat(arg0.getLatitude());
			ConfigApp.setCurCityAddr(descResult.replace(" ", ""));

			// 定位成功
			sendHandlerMessageDelayed(101, 1000);
		}
	}

	/**
	 * 判断 是否是 连接 到 DM_3162 wifi
	 */
	private void updateByWifi() {
		if (!DeviceUtil.isNetworkConnected()
				|| !DeviceUtil.isWifi()
				|| (DeviceUtil.isNetworkConnected() && DeviceUtil.getSsid(this)
						.contains("DM_"))) {
			// Blocked networks get a grey button with the tip text and image, and the help
			// animation is hidden; usable Wi‑Fi gets a blue button with the animation shown.
			resultBtn.setBackgroundResource(R.drawable.add_btn_hui);
			resultBtn.setTextColor(Color.parseColor("#808080"));
			result1Text.setVisibility(View.VISIBLE);
			result1Img.setVisibility(View.VISIBLE);
			webContainer.setVisibility(View.GONE);
		} else {
			resultBtn.setBackgroundResource(R.drawable.add_btn_lan);
			resultBtn.setTextColor(Color.parseColor("#ffffff"));
			result1Text.setVisibility(View.GONE);
			result1Img.setVisibility(View.GONE);
			webContainer.setVisibility(View.VISIBLE);
		}

		// 配网界面未显示时刷新帮助动画
		if (apView.getVisibility() == View.VISIBLE
				|| dwView.getVisibility() == View.VISIBLE
				|| hcView.getVisibility() == View.VISIBLE) {
		} else {
			webView.loadUrl("http://www.devices.example/apphelp/gif.html");
		}
	}

}
