package com.tw.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.ConnectManager;
import com.tw.dm.util.Encryption;
import com.tw.dm.zxing.decoding.CreateCodeImage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import cloud.CloudStandIn;
import device.DeviceStandIn;

/**
 * Adding a device as a new user does it (scan, positioning and Wi-Fi setup, share),
 * with the cloud and device stand-ins on loopback and the phone's Wi-Fi set through the shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AddDeviceJobsTest {
	static final String ROUTER = "HomeNet", LABEL = "http://m.sample-vendor.example/app.html?sn=";

	private final Application app = RuntimeEnvironment.getApplication();
	private final AppHost host = new AppHost();
	private CloudStandIn cloud;
	private DeviceStandIn device;

	@Before
	public void setUp() throws Exception {
		cloud = AppHost.startCloud();
	}

	@After
	public void tearDown() {
		if (device != null) {
			device.stop();
		}
		cloud.stop();
		// the setup state lives on between tests (the screens that would drop it stay open)
		ConnectManager.destroy();
	}

	@Test
	public void scanQrPictureFromAlbum() throws Exception {
		newUserScans(qr("http://m.other.example/app.html?sn=DMAP2600000009"));
		assertTrue(shown(R.id.result_rlayout_3));
		tap(R.id.result3_btn_re_scan);
		assertTrue(until(() -> host.current() instanceof CaptureActivity, 5000));
		pick(qr(LABEL + "DMAP2600000009"));
		assertTrue(shown(R.id.result_rlayout_1));
		assertEquals("DMAP2600000009", ConnectManager.getIns().getSn());
	}

	@Test
	public void shareDeviceByCard() throws Exception {
		ConfigApp.setTelephone("13800000000");
		ConfigApp.setPassword("123456");
		wifi(ROUTER);
		host.launch();
		assertTrue(until(() -> host.current() instanceof HomeActivity && shown(R.id.m_b_img_1), 10000));
		tap(R.id.m_b_img_1);
		tap(R.id.menu_1);
		assertTrue(until(() -> host.current() instanceof CardActivity && card() != null, 5000));
		Bitmap card = ((BitmapDrawable) card()).getBitmap();
		tap(R.id.back_id);
		tap(R.id.main_top_right_btn);
		tap(R.id.r_btn_exit);

		// another account logs in on this phone and scans the card
		assertTrue(until(() -> host.current() instanceof LoginActivity, 5000));
		((EditText) find(R.id.login_edit_name)).setText(newAccount());
		((EditText) find(R.id.login_edit_pass)).setText("123456");
		tap(R.id.login_btn);
		assertTrue(until(() -> host.current() instanceof CaptureActivity, 10000));
		pick(card);
		assertTrue(until(() -> host.current() instanceof HomeActivity && listed("客厅净化器") != null, 10000));
		assertEquals("shared", listed("客厅净化器").getUserRole());
	}

	@Test
	public void softApSetupWithLocationFix() throws Exception {
		device = new DeviceStandIn("DMAP2600000007", null, null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		Bundle place = new Bundle();
		place.putString("province", "浙江省");
		place.putString("city", "杭州市");
		place.putString("district", "西湖区");
		place.putString("desc", "浙江省 杭州市 西湖区 文三路");
		fix.setExtras(place);
		shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		newUserScans(qr(LABEL + "DMAP2600000007"));

		tap(R.id.result1_btn_xyb);
		assertTrue(until(() -> shown(R.id.dw_rlayout_2), 5000));
		assertEquals("杭州", text(R.id.dw_r2_text2));
		assertEquals("西湖区文三路", text(R.id.dw_r2_text3));
		tap(R.id.dw_r2_btn_2);

		wifi("DM_0007");
		// the device doesn't answer yet: a search gives up after 5 s, and each one started at once
		// after it takes its own 5 s; the device comes up after four
		tap(R.id.ap_r1_btn2);
		assertTrue(until(() -> app.getString(R.string.add_tip_18).equals(toast()), 8000));
		for (int i = 0; i < 3; i++) {
			ShadowToast.reset();
			tap(R.id.ap_r1_btn2);
			long search = System.currentTimeMillis();
			assertTrue(until(() -> app.getString(R.string.add_tip_18).equals(toast()), 8000));
			assertTrue(System.currentTimeMillis() - search > 4000);
		}
		device.start();
		tap(R.id.ap_r1_btn2);
		assertTrue(until(() -> shown(R.id.ap_rlayout_3), 8000));
		((EditText) find(R.id.ap_r3_edit)).setText("router-pass");
		tap(R.id.ap_r3_btn1);
		assertTrue(until(() -> shown(R.id.ap_rlayout_4), 8000));
		assertEquals(ROUTER, device.getStaSsid());
		assertEquals("router-pass", device.getStaKey());

		wifi(ROUTER);
		tap(R.id.ap_r4_btn1);
		nameAndFindAtHome("书房净化器");
	}

	@Test
	public void easyLinkSetupWithPickedPlace() throws Exception {
		device = new DeviceStandIn("DMEAXF3500000008", null, null);
		device.start();
		newUserScans(qr(LABEL + "DMEAXF3500000008"));
		assertTrue(shown(R.id.help_tip_xf500));

		tap(R.id.result1_btn_xyb);
		// no fix: the user waits 10 s (on the looper's clock, which host steps run slower than
		// real time), then picks the place by hand
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertTrue(until(() -> shown(R.id.dw_r1_text2_1), 1000));
		tap(R.id.dw_r1_btn);
		tap(R.id.dw_r3_sel_area);
		tap(R.id.np__increment);
		tap(R.id.np__increment);
		tap(R.id.picker_right_btn);
		tap(R.id.np__increment);
		tap(R.id.picker_right_btn);
		assertEquals("广东省深圳市", text(R.id.dw_r3_text1_value));
		// the wheel opens at the place picked; another province's cities start at its first
		tap(R.id.dw_r3_sel_area);
		assertEquals("广东省", text(R.id.np__numberpicker_input));
		tap(R.id.np__decrement);
		tap(R.id.picker_right_btn);
		tap(R.id.picker_right_btn);
		assertEquals("上海市", text(R.id.dw_r3_text1_value));
		tap(R.id.dw_r3_sel_area);
		tap(R.id.np__increment);
		tap(R.id.picker_right_btn);
		tap(R.id.np__increment);
		tap(R.id.picker_right_btn);
		assertEquals("广东省深圳市", text(R.id.dw_r3_text1_value));
		((EditText) find(R.id.dw_r3_edit)).setText("科技园");
		tap(R.id.dw_ok_id);
		assertEquals("深圳", text(R.id.dw_r2_text2));
		tap(R.id.dw_r2_btn_2);

		tap(R.id.hc_r1_btn2);
		assertTrue(until(() -> shown(R.id.hc_rlayout_2), 5000));
		((EditText) find(R.id.hc_r2_edit)).setText("router-pass");
		tap(R.id.hc_r2_btn1);
		nameAndFindAtHome("客厅新风");
		// the mark carried the place picked by hand
		Object mark = ((Map<?, ?>) ReflectionHelpers.getField(cloud, "marks")).values().iterator().next();
		JSONObject place = ((JSONObject) ReflectionHelpers.getField(mark, "request")).getJSONObject("location");
		assertEquals("广东省/深圳市/科技园", place.get("province") + "/" + place.get("city") + "/" + place.get("street"));
	}

	private void nameAndFindAtHome(String name) throws Exception {
		assertTrue(until(() -> shown(R.id.rn_edit), 25000));
		((EditText) find(R.id.rn_edit)).setText(name);
		tap(R.id.rn_btn2);
		assertTrue(until(() -> host.current() instanceof HomeActivity && host.texts().contains(name), 10000));
	}

	// ---- the user's hands and the phone's state ----

	/** A new account logs in, has no device yet and so lands on the scanner, then picks this QR picture from the album. */
	private void newUserScans(Bitmap picture) throws Exception {
		ConfigApp.setTelephone(newAccount());
		ConfigApp.setPassword("123456");
		wifi(ROUTER);
		host.launch();
		assertTrue(until(() -> host.current() instanceof CaptureActivity, 10000));
		pick(picture);
	}

	/** A new account (password 123456) in the cloud, as registering makes it. */
	private String newAccount() throws Exception {
		String tel = String.format("139%08d", System.nanoTime() % 100000000);
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8081/APIServer/v1/user/account").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("{\"telephone\":\"" + tel + "\",\"password_md5\":\"" + Encryption.MD5("123456", 16) + "\"}").getBytes());
		assertEquals(200, c.getResponseCode());
		return tel;
	}

	/** The album pick in CaptureActivity hands back this picture. */
	private void pick(Bitmap picture) throws Exception {
		File file = new File(app.getCacheDir(), "qr.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Activity capture = host.current();
		capture.findViewById(R.id.capture_right_img).performClick();
		IntentForResult album = shadowOf(capture).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, album.intent.getAction());
		shadowOf(capture).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		assertTrue(until(() -> !(host.current() instanceof CaptureActivity), 5000));
	}

	private Bitmap qr(String text) {
		ImageView view = new ImageView(app);
		CreateCodeImage.createQRImage(text, view);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** The phone joins this Wi-Fi network. */
	private void wifi(String ssid) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
		shadowOf(cm).setActiveNetworkInfo(info);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setSSID(ssid);
		shadowOf(app.getSystemService(WifiManager.class)).setConnectionInfo(wifi);
		// Android hands a receiver the activity that registered it (MReceiver casts it to one),
		// Robolectric a ContextImpl: so the change goes to the receivers with the activity on top.
		Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			if (w.intentFilter.hasAction(change.getAction())) {
				w.broadcastReceiver.onReceive(host.current(), change);
			}
		}
	}

	private DeviceInfo listed(String nickname) {
		for (DeviceInfo d : MainLogic.getIns().getDeviceList()) {
			if (nickname.equals(d.getNickName())) {
				return d;
			}
		}
		return null;
	}

	private Drawable card() {
		return ((ImageView) find(R.id.card_img_1)).getDrawable();
	}

	private View find(int id) {
		return host.current().findViewById(id);
	}

	private void tap(int id) throws Exception {
		assertTrue(find(id).performClick());
		host.step();
	}

	private static String toast() {
		return ShadowToast.getLatestToast() == null ? null
				: ((android.widget.TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private String text(int id) {
		return ((android.widget.TextView) find(id)).getText().toString();
	}

	private boolean shown(int id) {
		View v = find(id);
		return v != null && v.isShown();
	}

	private boolean until(Callable<Boolean> condition, long millis) throws Exception {
		return host.waitFor(condition, millis);
	}
}
