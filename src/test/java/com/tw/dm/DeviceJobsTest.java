package com.tw.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tw.dm.bean.ChartItemInfo;
import com.tw.dm.db.DeviceDao;
import com.tw.dm.db.SQLiteDatabaseDb;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.view.MyChartView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import cloud.CloudStandIn;

/** The device jobs, run from the start as a user would. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {
	private CloudStandIn cloud;
	/**
	 * JUnit creates a new instance for each test, so every test starts with an empty activity
	 * stack.
	 */
	private AppHost host = new AppHost();

	@Before
	public void setUp() throws Exception {
		MainLogic.destroy(); // each test a fresh start of the app
		// Clearing the local table keeps rows from an earlier test out of the login sync that
		// localSyncResumeAndNetworkChange relies on.
		SQLiteDatabaseDb.getIns().clear();
		cloud = AppHost.startCloud();
	}

	@After
	public void tearDown() {
		SQLiteDatabaseDb.getIns().closeDb();
		cloud.stop();
	}

	/** Starts as the returning seeded user and waits for the home screen with its first status. */
	private Activity home() throws Exception {
		ConfigApp.setTelephone("13800000000");
		ConfigApp.setPassword("123456");
		host.launch();
		assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity && text(R.id.m_new_value_1).equals("42"), 15000));
		return host.current();
	}

	/**
	 * Sends a broadcast as Android delivers it to the receivers a screen registered: with that screen as the
	 * context (Robolectric would hand over the screen's base context instead).
	 */
	private static void broadcast(Activity screen, Intent intent) {
		for (ShadowApplication.Wrapper w : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Only the filter's action is compared. The receiver is called directly on the test
			// thread, with the screen as its context.
			if (w.context == screen.getBaseContext() && w.intentFilter.hasAction(intent.getAction())) {
				w.broadcastReceiver.onReceive(screen, intent);
			}
		}
	}

	/** A request to the stand-in as the logged-in user (what another phone of the account would send). */
	private static String cloud(String verb, String path, String body) throws Exception {
		// Uses the key the app saved at login, so it only works after home() has run.
		return cloud(verb, path, body, ConfigApp.getAppKey());
	}

	private static String cloud(String verb, String path, String body, String key) throws Exception {
		// The port here must equal AppHost.CLOUD_PORT.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8081/APIServer/v1/" + path).openConnection();
		c.setRequestMethod(verb);
		// A null key sends no app_key header, which the account calls use before anyone is logged
		// in.
		if (key != null) {
			c.setRequestProperty("app_key", key);
		}
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes("UTF-8"));
		}
		// getInputStream throws for an HTTP error status, so a refused request fails the test. The
		// \A delimiter reads the whole body as one token.
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			return in.useDelimiter("\\A").next();
		}
	}

	/** The points of the chart on the current (curve) screen. */
	private static List<ChartItemInfo> chart(Activity curve) {
		ViewGroup container = (ViewGroup) curve.findViewById(R.id.chart_container_id);
		// Before the chart view has been added, an empty list is returned, so waits can poll this
		// without failing.
		return container.getChildCount() == 0 ? new ArrayList<ChartItemInfo>() : ((MyChartView) container.getChildAt(0)).getItems();
	}

	/** Chooses a device by its name in the left menu, as the user does. */
	private void choose(String nick) throws Exception {
		Activity home = host.current();
		home.findViewById(R.id.main_top_left_btn).performClick();
		ListView list = (ListView) home.findViewById(R.id.l_listview_id);
		// Waits until every adapter item has a row view, so the loop below sees the whole list.
		assertTrue(host.waitFor(() -> list.isShown() && list.getChildCount() == list.getCount(), 3000));
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.text1)).getText().toString().equals(nick)) {
				list.performItemClick(list.getChildAt(i), i, 0);
			}
		}
		// The choice is done when the title shows the device's name and the menu has closed.
		assertTrue(host.waitFor(() -> text(R.id.title).equals(nick) && !list.isShown(), 5000));
	}

	/** The text of the app's last toast (its own layout). */
	private static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// The app's toasts carry their own layout, so the text is read from R.id.text inside it.
		// The result is null when no toast has been shown since the last reset.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	/** Drags the fan-speed arc from its top to its right end and lets go. */
	private static void drag(View arc) {
		// r is 80% of half the smaller side. For a 200 by 100 view: cx 100, cy 50, r 40, so the
		// press starts at (100, 10) and ends at (140, 50), a quarter turn clockwise.
		float cx = arc.getWidth() / 2f, cy = arc.getHeight() / 2f, r = Math.min(cx, cy) * 0.8f;
		long t = SystemClock.uptimeMillis();
		// All three events share the down time t. The move and the release come 50 and 100 ms
		// later.
		arc.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy - r, 0));
		arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, cx + r, cy, 0));
		arc.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, cx + r, cy, 0));
	}

	private String text(int parent, int id) {
		return text(host.current().findViewById(parent), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private String text(int id) {
		return ((TextView) host.current().findViewById(id)).getText().toString();
	}

	private boolean shows(String text) {
		// Only texts on shown views count, because AppHost.texts skips hidden subtrees.
		return host.texts().contains(text);
	}

	@Test
	public void homeListChooseStatusRefresh() throws Exception {
		Activity home = home();
		assertTrue(shows("客厅净化器"));
		assertEquals("刚刚发布", text(R.id.m_text_time));
		home.findViewById(R.id.main_top_left_btn).performClick();
		ListView list = (ListView) home.findViewById(R.id.l_listview_id);
		// The seeded account has two devices, so the menu lists two rows.
		assertTrue(host.waitFor(() -> list.isShown() && list.getChildCount() == 2, 3000));
		assertEquals("卧室新风 开机", text(list.getChildAt(1), R.id.text1) + " " + text(list.getChildAt(1), R.id.text2));
		list.performItemClick(list.getChildAt(1), 1, 0);
		assertTrue(host.waitFor(() -> text(R.id.title).equals("卧室新风") && host.current().findViewById(R.id.xf_rlayout).isShown()
				&& text(R.id.xf_rlayout, R.id.m_new_value_1).equals("18"), 5000));
		assertEquals("刚刚发布", text(R.id.m_text_time_xf));
		// the stand-in's stored status changes behind the app: after the three early reading requests, the timed refresh (610) shows it
		host.run(7000);
		cloud("POST", "product/2/device/10003/status", "{\"data\":{\"fanspeed\":40}}");
		assertTrue(host.waitFor(() -> text(R.id.xf_c_text).equals("40"), 8000));
		// the choice is kept for the next start
		home.onBackPressed();
		home.onBackPressed();
		// Two back presses leave the app, so the host's stack ends up empty.
		assertTrue(host.waitFor(() -> host.current() == null, 3000));
		host.launch();
		// After a new launch, the title shows the device chosen before, not the first one.
		assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity && text(R.id.title).equals("卧室新风"), 15000));
	}

	@Test
	public void historyCurve() throws Exception {
		// with no device the curve screen draws its own sample values (pm25: ten in 30..79)
		Activity sample = new AppHost().start(new Intent(RuntimeEnvironment.getApplication(), CurveActivity.class).putExtra("type", "pm25"), -1);
		assertEquals(10, chart(sample).size());
		for (ChartItemInfo c : chart(sample)) {
			assertTrue(c.getY() >= 30 && c.getY() < 80);
		}
		Activity home = home();
		home.findViewById(R.id.ap_brlayout_1).performClick(); // the PM2.5 reading
		assertTrue(host.waitFor(() -> host.current() instanceof CurveActivity && chart(host.current()).size() > 0, 5000));
		assertEquals("PM2.5", text(R.id.title));
		JSONArray points = new JSONObject(cloud("GET", "datastream/product/1/device/10002?data_type=pm25", null)).getJSONArray("data")
				.getJSONObject(0).getJSONArray("datapoints");
		List<ChartItemInfo> chart = chart(host.current());
		assertEquals(24, chart.size());
		for (int i = 0; i < chart.size(); i++) { // oldest first
			assertEquals(points.getJSONObject(chart.size() - 1 - i).getDouble("value"), chart.get(i).getY(), 0.01);
		}
	}

	/** Taps the views with these ids on the current screen, letting each slide finish. */
	private void tap(int... ids) throws Exception {
		for (int id : ids) {
			host.current().findViewById(id).performClick();
			// 500 ms of steps after each tap lets slide animations and any request finish before
			// the next tap.
			host.run(500);
		}
	}

	private void back() throws Exception {
		host.current().onBackPressed();
		host.run(500);
	}

	/** Row i of the timer list: start, end, days. */
	private String timerRow(int i) {
		ListView list = (ListView) host.current().findViewById(R.id.listview_id);
		// getView with no view to reuse builds a fresh row from the adapter, so rows that are not
		// on screen can be read too.
		View row = list.getAdapter().getView(i, null, list);
		return ((TextView) row.findViewById(R.id.text1)).getText() + "-" + ((TextView) row.findViewById(R.id.text1_2)).getText() + " "
				+ ((TextView) row.findViewById(R.id.text2)).getText();
	}

	@Test
	public void timersAndDelay() throws Exception {
		Activity home = home();
		home.findViewById(R.id.m_b_img_4).performClick();
		assertTrue(host.waitFor(() -> host.current() instanceof TimerActivity, 3000));
		ListView list = (ListView) host.current().findViewById(R.id.listview_id);
		host.run(1000);
		assertEquals(0, list.getCount());
		// add one: start at 07:05, Monday and Tuesday
		tap(R.id.add_btn, R.id.edit_start_layout);
		for (int i = 0; i < 7; i++) {
			host.current().findViewById(R.id.picker_id_1).findViewById(R.id.np__increment).performClick();
		}
		for (int i = 0; i < 5; i++) {
			host.current().findViewById(R.id.picker_id_2).findViewById(R.id.np__increment).performClick();
		}
		tap(R.id.picker_right_btn, R.id.s_btn_start, R.id.alarm_edit_w2, R.id.alarm_edit_w3);
		back();
		assertEquals("07:05-00:00 一, 二", timerRow(0));
		// edit its days: add Wednesday
		list.performItemClick(null, 0, 0);
		host.run(500);
		tap(R.id.alarm_edit_w4);
		back();
		assertEquals("07:05-00:00 一, 二, 三", timerRow(0));
		// six more: the add button goes at seven; delete the last
		for (int i = 0; i < 6; i++) {
			tap(R.id.add_btn, R.id.alarm_edit_w1);
			back();
		}
		// One from before plus six added gives seven, the number at which the add button is
		// hidden.
		assertEquals(7, list.getCount());
		assertEquals(View.GONE, host.current().findViewById(R.id.add_btn).getVisibility());
		list.performItemClick(null, 6, 0);
		host.run(500);
		tap(R.id.delete_btn);
		assertEquals(6, list.getCount());
		assertEquals(View.VISIBLE, host.current().findViewById(R.id.add_btn).getVisibility());
		// leaving saves them: the stand-in keeps them and the list comes back the same
		back();
		assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 3000));
		JSONObject timer = new JSONObject(cloud("GET", "product/1/device/10002/timer", null)).getJSONObject("data").getJSONObject("data")
				.getJSONObject("timer");
		assertEquals(6, timer.getInt("rule_size"));
		// open_time is in minutes since midnight: 07:05 gives 7 × 60 + 5 = 425.
		assertEquals("{\"use\":1,\"open\":1,\"open_time\":425,\"close\":0,\"close_time\":0,\"repeat\":14}",
				timer.getJSONArray("rules").getJSONObject(0).toString());
		home.findViewById(R.id.m_b_img_4).performClick();
		assertTrue(host.waitFor(() -> host.current() instanceof TimerActivity && ((ListView) host.current().findViewById(R.id.listview_id)).getCount() == 6, 5000));
		assertEquals("07:05-00:00 一, 二, 三", timerRow(0));
		assertEquals("00:00-00:00 日", timerRow(5));
		// delay: read, set 10 minutes, power on, in use; then a custom zero is refused
		tap(R.id.ok_id);
		tap(R.id.y_text2, R.id.y_text7, R.id.s_btn_delay, R.id.ok_id);
		assertTrue(host.waitFor(() -> cloud("GET", "product/1/device/10002/delay", null).contains("{\"delay\":10,\"action\":1,\"valid\":1}"), 3000));
		tap(R.id.ok_id);
		assertTrue(((CompoundButton) host.current().findViewById(R.id.s_btn_delay)).isChecked()); // read back
		tap(R.id.y_img9, R.id.ok_id);
		assertEquals("请设置延时时间", toast());
	}

	/** Taps OK on the confirmation popup the app shows. */
	private void confirm() throws Exception {
		// The most recent popup the app opened, as the shadow application records it.
		PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.p_ok).performClick();
	}

	@Test
	public void usersOfADevice() throws Exception {
		// 13900000000 has the purifier shared with them by its master
		String master = new JSONObject(cloud("GET", "user/account?telephone=13800000000&password_md5=49e6a85884a37d91", null, null)).getString("app_key");
		JSONObject other = new JSONObject(cloud("POST", "user/account", "{\"telephone\":\"13900000000\",\"password_md5\":\"x\",\"nickname\":\"小红\"}", null));
		// The device's master creates a share card.
		String share = new JSONObject(cloud("POST", "product/1/device/10002/share", "", master)).getString("key");
		// The second account redeems the card, which makes it a user of the purifier.
		cloud("POST", "user/" + other.getString("user_id") + "/devices/share", "{\"key\":\"" + share + "\"}", other.getString("app_key"));
		Activity home = home();
		tap(R.id.m_b_img_1, R.id.menu_2);
		ListView users = (ListView) home.findViewById(R.id.ap_power_listview_id);
		assertTrue(users.isShown());
		assertEquals("13800000000", text(R.id.ap_power_root_id, R.id.text2)); // the master, at the top
		assertEquals(1, users.getCount());
		View row = users.getChildAt(0);
		assertEquals("13900000000", ((TextView) row.findViewById(R.id.text2)).getText().toString());
		// Tapping the row's third text starts removing that user, and the popup has to be
		// confirmed.
		row.findViewById(R.id.text3).performClick();
		confirm();
		assertTrue(host.waitFor(() -> users.getCount() == 0, 5000));
		assertFalse(cloud("GET", "user/10001/devices", null).contains("13900000000"));
	}

	@Test
	public void renameDevice() throws Exception {
		Activity home = home();
		tap(R.id.m_b_img_1, R.id.menu_3);
		((EditText) home.findViewById(R.id.rn_edit)).setText("书房净化器");
		tap(R.id.right_id);
		assertTrue(host.waitFor(() -> text(R.id.title).equals("书房净化器"), 5000));
		assertTrue(cloud("GET", "user/10001/devices", null).contains("\"nickname\":\"书房净化器\""));
		// Choosing the other device and then coming back shows that the menu list carries the new
		// name as well.
		choose("卧室新风");
		choose("书房净化器");
	}

	@Test
	public void deleteDevices() throws Exception {
		Activity home = home();
		ListView list = (ListView) home.findViewById(R.id.l_listview_id);
		home.findViewById(R.id.main_top_left_btn).performClick();
		for (String nick : new String[] { "客厅净化器", "卧室新风" }) { // the list stays open between them
			assertTrue(host.waitFor(() -> list.isShown() && list.getChildCount() == list.getCount(), 3000));
			View row = list.getChildAt(0);
			assertEquals(nick, ((TextView) row.findViewById(R.id.text1)).getText().toString());
			// The long click is delivered through the list's listener for row 0, which should show
			// the row's delete control.
			list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
			host.run(500);
			// The delete control becomes reachable in the first row after the long click.
			list.getChildAt(0).findViewById(R.id.layout_id).performClick();
			confirm();
			assertTrue(host.waitFor(() -> "删除成功".equals(toast()), 5000));
			// Resetting the toasts makes the next device's wait need a new toast.
			ShadowToast.reset();
			host.run(1000);
		}
		// With both devices gone, the app moves on to the scan screen.
		assertTrue(host.waitFor(() -> host.current() instanceof CaptureActivity, 5000));
		assertEquals("{\"purifier\":[],\"new_air\":[]}", new JSONObject(cloud("GET", "user/10001/devices", null)).getJSONObject("devices").toString());
	}

	@Test
	public void messages() throws Exception {
		home();
		tap(R.id.m_b_img_1, R.id.menu_4);
		assertTrue(host.waitFor(() -> host.current() instanceof MessageActivity, 3000));
		ListView list = (ListView) host.current().findViewById(R.id.message_listview);
		assertEquals(5, list.getCount());
		// Opens the third message; its detail panel is shown on the same screen.
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertTrue(host.current().findViewById(R.id.rlayout2).isShown());
		assertEquals("测试消息标题2", text(R.id.d_title));
		back();
		// Back first closes the detail panel; a second back leaves the screen.
		assertFalse(host.current().findViewById(R.id.rlayout2).isShown());
		back();
		assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 3000));
		// Opening the messages a second time checks that the screen can be reached again after
		// leaving it.
		tap(R.id.m_b_img_1, R.id.menu_4);
		assertTrue(host.waitFor(() -> host.current() instanceof MessageActivity, 3000));
	}

	@Test
	public void localSyncResumeAndNetworkChange() throws Exception {
		// devices kept in the local table (known to the cloud, not yet bound) are synced at login
		for (String sn : new String[] { "DMAP460A0000005", "DMAP102A0000006" }) {
			cloud("POST", "stub/device/online", "{\"sn\":\"" + sn + "\"}", null);
			ContentValues row = new ContentValues();
			row.put("sn", sn);
			// Characters 4 to 6 of the serial give the name, e.g. DMAP460A0000005 gives 书房460.
			row.put("name", "书房" + sn.substring(4, 7));
			row.put("opstatus", 0);
			SQLiteDatabaseDb.getIns().getDb().insert(SQLiteDatabaseDb.TABLE_DEVICE, null, row);
		}
		Activity home = home();
		// Login empties the local table once its rows have been bound to the account.
		assertEquals(0, DeviceDao.query().size());
		home.findViewById(R.id.main_top_left_btn).performClick();
		ListView list = (ListView) home.findViewById(R.id.l_listview_id);
		// Four rows: the two seeded devices plus the two synced ones.
		assertTrue(host.waitFor(() -> list.isShown() && list.getCount() == 4, 3000));
		assertTrue(shows("书房460") && shows("书房102"));
		// back from the background, the device list is fetched again
		Instrumentation in = ReflectionHelpers.getField(home, "mInstrumentation");
		in.callActivityOnPause(home);
		in.callActivityOnStop(home);
		cloud("PUT", "product/1/device/10002", "{\"nickname\":\"客厅\"}");
		in.callActivityOnRestart(home);
		in.callActivityOnStart(home);
		in.callActivityOnResume(home);
		// The new nickname appears only if the device list was fetched again when the screen
		// resumed.
		assertTrue(host.waitFor(() -> host.texts().contains("客厅"), 3000));
		// the network-change broadcast reaches the open screen: adding a device, on joining the router's Wi-Fi it may go on
		Activity add = host.start(new Intent(home, AddDeviceActivity.class).putExtra("result", "http://m.sample-vendor.example/app.html?sn=DMAP2600000009"), -1);
		assertTrue(add.findViewById(R.id.result_rlayout_1_text).isShown()); // "join your Wi-Fi first"
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ConnectivityManager cm = (ConnectivityManager) add.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is reported as connected and active, with the router's SSID set on the Wi-Fi
		// manager below.
		Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		Shadows.shadowOf(cm).setActiveNetworkInfo(wifi);
		WifiInfo router = ShadowWifiInfo.newInstance();
		Shadows.shadowOf(router).setSSID("MyHome");
		Shadows.shadowOf((WifiManager) add.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(router);
		broadcast(add, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		assertTrue(host.waitFor(() -> !add.findViewById(R.id.result_rlayout_1_text).isShown(), 2000));
	}

	/** The status the stand-in keeps for a device. */
	private static JSONObject stored(String productDevice) throws Exception {
		return new JSONObject(cloud("GET", "product/" + productDevice + "/status", null)).getJSONObject("data");
	}

	@Test
	public void control() throws Exception {
		String key = new JSONObject(cloud("GET", "user/account?telephone=13800000000&password_md5=49e6a85884a37d91", null, null)).getString("app_key");
		for (String sn : new String[] { "DMXF350A0000003", "DMAP102A0000004" }) { // an auto-speed unit, an offline purifier
			// Only the serial that contains XF is marked online; the purifier stays offline.
			cloud("POST", "stub/device/online", "{\"sn\":\"" + sn + "\",\"online\":" + sn.contains("XF") + "}", null);
			// Characters 2 to 6 of the serial become the nickname, e.g. DMXF350A0000003 gives
			// XF350, which choose() looks for later.
			cloud("POST", "user/10001/devices", "{\"sn\":\"" + sn + "\",\"nickname\":\"" + sn.substring(2, 7) + "\"}", key);
		}
		Activity home = home();
		drag(home.findViewById(R.id.seekArc));
		assertTrue(host.waitFor(() -> text(R.id.m_c_text).equals("44") && stored("1/device/10002").getInt("fanspeed") == 44, 5000));
		home.findViewById(R.id.m_b_img_2).performClick(); // UV
		assertTrue(host.waitFor(() -> MainLogic.getIns().getStatusInfo().getUv() == 1, 5000));
		home.findViewById(R.id.m_b_img_3).performClick(); // sleep (a 260v2; anion on other models)
		assertTrue(host.waitFor(() -> stored("1/device/10002").getInt("sleep") == 1 && stored("1/device/10002").getInt("uv") == 1, 5000));
		home.findViewById(R.id.m_power_img).performClick();
		// Turning the power off shows 10 as the speed.
		assertTrue(host.waitFor(() -> text(R.id.m_c_text).equals("10") && stored("1/device/10002").getInt("power") == 0, 5000));
		home.findViewById(R.id.m_b_img_2).performClick();
		// With the power off, the UV button is refused with a toast and no request.
		assertEquals("电源未打开", toast());
		// a fresh-air unit: the mode sheet
		choose("卧室新风");
		home.findViewById(R.id.xf_btn_2).performClick();
		assertTrue(home.findViewById(R.id.xf_mode_text2).isShown());
		home.findViewById(R.id.xf_mode_text2).performClick();
		assertTrue(host.waitFor(() -> text(R.id.xf_btn_2).equals("室内循环") && stored("2/device/10003").getInt("valv_mod") == 1, 5000));
		// one with auto speed (a new unit starts off); and sleep
		choose("XF350");
		home.findViewById(R.id.xf_power_img).performClick();
		assertTrue(host.waitFor(() -> MainLogic.getIns().getStatusInfo().getPower() == 1, 5000));
		home.findViewById(R.id.xf_btn_2).performClick();
		assertTrue(host.waitFor(() -> host.current().findViewById(R.id.xf_c_text_3).isShown() && stored("2/device/10004").getInt("fan_mod") == 1, 5000));
		home.findViewById(R.id.xf_btn_3).performClick();
		assertTrue(host.waitFor(() -> stored("2/device/10004").getInt("sleep") == 1, 5000));
		// The purifier was marked offline above, so its controls are refused.
		choose("AP102");
		home.findViewById(R.id.m_b_img_2).performClick();
		assertEquals("设备已离线", toast());
	}
}
