package com.tw.dm.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.bean.TimerInfo;
import com.tw.dm.bean.WorkStatusInfo;
import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The device list (1118), the status of each device type (1110, 1109, controls) and the timer list (1126) as MParse reads them. */
@RunWith(RobolectricTestRunner.class)
public class MParseDeviceTest {
	private final List<String> calls = new ArrayList<String>();
	private final MCallback mc = new MCallback() {
		public void mCallback(int rspType, int reqType) {
			calls.add(rspType + "," + reqType);
		}

		public void mCallback(int rspType, int reqType, int code, String msg) {
			calls.add(rspType + "," + reqType + "," + code + "," + msg);
		}
	};

	@Before
	public void setUp() {
		MainLogic.destroy();
		ConfigApp.setTelephone("13800000000");
	}

	private static String device(String id, String type, String model, String protocol) {
		return "{\"device_id\":\"" + id + "\",\"product_id\":\"" + ("purifier".equals(type) ? 1 : 2) + "\",\"product_type\":\"" + type
				+ "\",\"product_model\":\"" + model + "\",\"protocol\":\"" + protocol + "\",\"nickname\":\"n" + id
				+ "\",\"user_list\":[{\"id\":\"u" + id + "\",\"telephone\":\"1390000" + id + "\"}],\"status\":{\"data\":{\"power\":1}}}";
	}

	/** purifiers 1 (dm_1.0.0) and 2, new_air 3 to 9 of the listed models, 10 of another type */
	private static final String DEVICES = "{\"code\":0,\"devices\":{\"new_air\":[" + device("3", "new_air", "220v2", "")
			+ "," + device("4", "new_air", "280v2", "") + "," + device("5", "new_air", "120v2", "") + "," + device("6", "new_air", "160v2", "")
			+ "," + device("7", "new_air", "180v2", "") + "," + device("8", "new_air", "350v2", "") + "," + device("9", "new_air", "", "")
			+ "," + device("10", "fridge", "1", "") + "],\"purifier\":[" + device("1", "purifier", "260v2", "dm_1.0.0") + ","
			+ device("2", "purifier", "460v2", "dm_2.0.0") + "]}}";

	private String selected(String mainId, String mainProduct, String curId, String curProduct) {
		MainLogic.getIns().setDeviceId(mainId);
		MainLogic.getIns().setProductId(mainProduct);
		ConfigApp.setCurDeviceId(curId);
		ConfigApp.setCurProductId(curProduct);
		MParse.parse(1118, DEVICES, mc);
		return MainLogic.getIns().getDeviceInfo() == null ? null : MainLogic.getIns().getDeviceInfo().getDeviceId();
	}

	@Test
	public void deviceListPurifiersFirstEachTypeSorted() {
		MParse.parse(1118, DEVICES, mc);
		StringBuilder got = new StringBuilder();
		for (DeviceInfo d : MainLogic.getIns().getDeviceList()) {
			got.append(d.getDeviceId()).append(':').append(d.getpType()).append(d.isDm100() ? "dm100 " : " ");
		}
		assertEquals("1:0dm100 2:0 3:1 4:1 5:1 6:1 7:1 8:2 9:2 10:0 ", got.toString());
		assertEquals(10, MainLogic.getIns().getUserList().size());
		assertEquals("3", MainLogic.getIns().getUserList().get(2).getDeviceId());
		assertEquals(1, MainLogic.getIns().getDeviceList().get(0).getPower());
		assertEquals(Arrays.asList("0,1118"), calls);
	}

	@Test
	public void theDeviceShownIsTheOneJustAddedThenTheRememberedOneThenTheFirst() {
		assertEquals("1", selected(null, null, "", ""));
		assertEquals("8", selected(null, null, "8", "2"));
		assertEquals("1", selected(null, null, "8", "1")); // ids of another product
		assertEquals("4", selected("4", "2", "8", "2"));
		assertEquals("2", selected("2", "1", "8", "2")); // the new one a purifier, the remembered one not
		assertEquals("1", selected("3", "1", "", "")); // only both ids together
		assertEquals("4", selected("4", "2", "2", "1"));
	}

	@Test
	public void aRefusedListOrTimerListKeepsWhatWasShown() {
		MParse.parse(1118, DEVICES, mc);
		MParse.parse(1126, "{\"code\":0,\"data\":{\"data\":{\"timer\":{\"rules\":[{\"use\":1}]}}}}", mc);
		calls.clear();
		MParse.parse(1118, "{\"code\":101}", mc);
		MParse.parse(1126, "{\"code\":300}", mc);
		assertEquals(10, MainLogic.getIns().getDeviceList().size());
		assertEquals("1", MainLogic.getIns().getDeviceInfo().getDeviceId());
		assertEquals(1, MainLogic.getIns().getTimerList().size());
		assertEquals("-1,1118,101,", calls.get(0).substring(0, 12));
		assertEquals("-1,1126,300,", calls.get(1).substring(0, 12));
	}

	private static final String STATUS = "{\"sn\":\"DM\",\"power\":1,\"uv\":1,\"anion\":1,\"fanspeed\":35,\"temp\":21,\"temp_out\":9,"
			+ "\"humidity\":40,\"rh\":55,\"pm25\":80,\"co2\":700,\"deviceException\":4,\"useException\":256,\"firmware\":\"1.2\",\"zone\":8,"
			+ "\"sleep\":1,\"valv_mod\":2,\"fan_mod\":1}";

	private static String read(WorkStatusInfo s) {
		return s.getPower() + " " + s.getUv() + " " + s.getFlz() + " " + s.getSpeed() + " " + s.getTemp() + " " + s.getTemp_out() + " "
				+ s.getShiDu() + " " + s.getPm25() + " " + s.getCo2() + " " + s.getDeviceError() + " " + s.getUseError() + " "
				+ s.getFirmwa() + " " + s.getZone() + " " + s.getXfSleep() + " " + s.getXfMode() + " " + s.getXfSpeedMode();
	}

	private static void selectDevice(boolean dm100) {
		DeviceInfo d = new DeviceInfo();
		d.setDm100(dm100);
		MainLogic.getIns().setDeviceInfo(d);
	}

	@Test
	public void statusOfADeviceReadsRhAndTheServerTime() {
		selectDevice(false);
		MParse.parse(1110, "{\"code\":0,\"update_time\":1700000000,\"data\":" + STATUS + "}", mc);
		assertEquals("1 1 1 35 21 9 55 80 700 4 256 1.2 8 1 2 1", read(MainLogic.getIns().getStatusInfo()));
		assertEquals(1700000000L, MainLogic.getIns().getStatusUpdateTime());
		// the readings (1109) leave sleep and the modes as they were
		MParse.parse(1109, "{\"code\":0,\"update_time\":1700000060,\"data\":{\"power\":0,\"pm25\":12,\"rh\":60}}", mc);
		assertEquals("0 0 0 0 0 0 60 12 0 0 0  0 1 2 1", read(MainLogic.getIns().getStatusInfo()));
		assertEquals(1700000060L, MainLogic.getIns().getStatusUpdateTime());
	}

	@Test
	public void statusOfADm100DeviceReadsHumidityUnderDataDataAtTheLocalTime() {
		selectDevice(true);
		long before = System.currentTimeMillis() / 1000;
		MParse.parse(1110, "{\"code\":0,\"update_time\":5,\"data\":{\"data\":" + STATUS + "}}", mc);
		assertEquals("1 1 1 35 21 9 40 80 700 4 256 1.2 8 1 2 1", read(MainLogic.getIns().getStatusInfo()));
		assertTrue(MainLogic.getIns().getStatusUpdateTime() >= before);
	}

	@Test
	public void aRefusedStatusKeepsTheLastOneSilently() {
		selectDevice(false);
		MParse.parse(1110, "{\"code\":0,\"update_time\":1,\"data\":" + STATUS + "}", mc);
		calls.clear();
		MParse.parse(1110, "{\"code\":300}", mc);
		assertEquals(Arrays.asList("0,1110,0,null"), calls);
		assertEquals(80, MainLogic.getIns().getStatusInfo().getPm25());
	}

	@Test
	public void aControlReplyCarriesTheNewStatusUnderDataData() {
		selectDevice(false);
		for (int type : new int[] { 1111, 1112, 1113, 1114, 1140, 1141, 1142 }) {
			MainLogic.getIns().setStatusInfo(null);
			MParse.parse(type, "{\"code\":0,\"data\":{\"data\":" + STATUS + "}}", mc);
			assertEquals(type + "", "1 1 1 35 21 9 55 80 700 4 256 1.2 8 1 2 1", read(MainLogic.getIns().getStatusInfo()));
		}
		MParse.parse(1111, "{\"code\":0,\"data\":{}}", mc);
		assertNull(MainLogic.getIns().getStatusInfo());
		calls.clear();
		MParse.parse(1111, "{\"code\":320}", mc);
		assertEquals("-1,1111,320,", calls.get(0).substring(0, 12));
	}

	@Test
	public void aControlReplySpreadOverLinesIsReadWhole() throws Exception {
		selectDevice(false);
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", ex -> {
			byte[] body = ("{\n  \"code\": 0,\n  \"data\": {\n    \"data\": " + STATUS + "\n  }\n}\n").getBytes();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		try {
			MRequest.getInstance().doPostJson("http://127.0.0.1:" + server.getAddress().getPort() + "/status", "{\"data\":{\"power\":1}}",
					1111, mc, null);
			for (int i = 0; i < 250 && calls.isEmpty(); i++) {
				Thread.sleep(20);
			}
			assertEquals(Arrays.asList("0,1111"), calls);
			assertEquals("1 1 1 35 21 9 55 80 700 4 256 1.2 8 1 2 1", read(MainLogic.getIns().getStatusInfo()));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void timerRulesBecomeTimersNumberedInOrder() {
		MParse.parse(1126, "{\"code\":0,\"data\":{\"data\":{\"timer\":{\"zone\":8,\"rule_size\":2,\"rules\":["
				+ "{\"use\":1,\"open\":1,\"open_time\":450,\"close\":0,\"close_time\":1380,\"repeat\":62},"
				+ "{\"use\":0,\"open\":0,\"open_time\":0,\"close\":1,\"close_time\":60,\"repeat\":65}]}}}}", mc);
		List<TimerInfo> timers = MainLogic.getIns().getTimerList();
		assertEquals(2, timers.size());
		TimerInfo t = timers.get(1);
		assertEquals("1 0 0 1 60 0 65 8", t.getId() + " " + t.getUse() + " " + t.getOpen() + " " + t.getClose() + " " + t.getClose_time()
				+ " " + t.getOpen_time() + " " + t.getRepeat() + " " + t.getZone());
		assertEquals(450, timers.get(0).getOpen_time());
		MParse.parse(1126, "{\"code\":0,\"data\":{\"data\":{\"timer\":{\"rules\":[]}}}}", mc);
		assertEquals(0, timers.size());
	}
}
