package com.tw.dm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.tw.dm.logic.ConfigApp;
import com.tw.dm.network.ConnectManager;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudStandIn;

/**
 * What AddDeviceActivity makes of the scanned text (parseResultCode): a device label starts
 * Wi-Fi setup with the serial's type, a share card adds the device, anything else is a wrong code.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultCodeTest {
	/**
	 * Every code in these tests is built on this prefix; a different host counts as a wrong code.
	 */
	static final String HOST = "http://m.sample-vendor.example/app.html?";

	@Test
	public void deviceLabelsStartSetupByType() {
		// A DMAP serial keeps the serial as scanned and is not marked as a 3162 device.
		AddDeviceActivity a = scan(HOST + "sn=DMAP2600000001");
		assertTrue(shown(a, R.id.result_rlayout_1));
		assertEquals("DMAP2600000001", ConnectManager.getIns().getSn());
		assertFalse(ConnectManager.getIns().isDev3162());

		// A DMEA serial is marked as a 3162 device, and the XF in it gives the new_air product
		// type.
		a = scan(HOST + "sn=DMEAXF3500000001");
		assertTrue(ConnectManager.getIns().isDev3162());
		assertEquals("new_air", ConnectManager.getIns().getCurProductType());
		// The XF500 help tip appears for the XF350 serial but not for the XF220 one.
		assertTrue(shown(a, R.id.help_tip_xf500));
		a = scan(HOST + "sn=DMEAXF2200000001");
		assertFalse(shown(a, R.id.help_tip_xf500));
		scan(HOST + "sn=DMEAAP2600000001");
		assertEquals("purifier", ConnectManager.getIns().getCurProductType());
	}

	@Test
	public void anythingElseIsAWrongCode() {
		// Covered cases: no code at all, another host, a serial without the DM prefix, serials too
		// short to read, and a card with no sn parameter.
		for (String code : new String[] {null, "http://m.other.example/app.html?sn=DMAP2600000001", HOST + "sn=XYAP2600000001",
				HOST + "sn=D", HOST + "sn=DMEA1", HOST + "id=DMAP2600000001"}) {
			AddDeviceActivity a = scan(code);
			assertTrue(code, shown(a, R.id.result_rlayout_3));
			assertFalse(code, shown(a, R.id.result_rlayout_1));
		}
	}

	@Test
	public void shareCardsThatCannotBeAddedSayWhy() throws Exception {
		CloudStandIn cloud = AppHost.startCloud();
		try {
			JSONObject owner = call("GET", "user/account?telephone=13800000000&password_md5=49e6a85884a37d91", null);
			ConfigApp.setUid(owner.getString("user_id"));
			ConfigApp.setAppKey(owner.getString("app_key"));
			String key = call("POST", "product/1/device/10002/share", owner.getString("app_key")).getString("key");

			Context app = RuntimeEnvironment.getApplication();
			assertEquals(app.getString(R.string.sao_tip_2), wrongCodeText(HOST + "key=" + key)); // 307: has it already
			assertEquals(app.getString(R.string.sao_tip_1), wrongCodeText(HOST + "key=nosuchkey")); // 315: no such card
		} finally {
			cloud.stop();
		}
	}

	private String wrongCodeText(String code) throws Exception {
		AddDeviceActivity a = scan(code);
		// Up to 100 rounds of 50 ms, about 5 s. Each sleep lets the request thread finish, and
		// idle runs the result it posts. If the panel never shows, the text is read anyway, so the
		// assertion fails on it.
		for (int i = 0; i < 100 && !shown(a, R.id.result_rlayout_3); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return ((TextView) a.findViewById(R.id.result3_text_name)).getText().toString();
	}

	private static AddDeviceActivity scan(String code) {
		// Resetting ConnectManager keeps the serial and type from the previous scan out of this
		// one.
		ConnectManager.destroy();
		return Robolectric.buildActivity(AddDeviceActivity.class, new Intent().putExtra("result", code)).setup().get();
	}

	private static boolean shown(AddDeviceActivity a, int id) {
		// Only the view's own visibility flag is checked, not its parents', unlike isShown.
		return a.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private static JSONObject call(String verb, String path, String appKey) throws Exception {
		// No body is ever written, so the share POST goes out empty. An HTTP error status makes
		// getInputStream throw.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.CLOUD_PORT + "/APIServer/v1/" + path).openConnection();
		c.setRequestMethod(verb);
		if (appKey != null) {
			c.setRequestProperty("app_key", appKey);
		}
		try (Scanner s = new Scanner(c.getInputStream(), "UTF-8")) {
			return new JSONObject(s.useDelimiter("\\A").next());
		}
	}
}
