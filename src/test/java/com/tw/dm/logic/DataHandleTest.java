package com.tw.dm.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.tw.dm.HomeActivity;
import com.tw.dm.R;
import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.bean.TimerInfo;
import com.tw.dm.bean.WorkStatusInfo;
import com.tw.dm.util.StringUtil;
import com.tw.dm.view.MainView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules under the timer list (repeat days, ids) and the home status view (reading bands, update-time bands). */
@RunWith(RobolectricTestRunner.class)
public class DataHandleTest {

	@Before
	public void setUp() {
		MainLogic.destroy();
	}

	@Test
	public void repeatBitsNameTheDaysSundayFirst() {
		assertEquals("无", DataHandle.gainWeekStr((byte) 0));
		assertEquals("日", DataHandle.gainWeekStr((byte) 1));
		assertEquals("一, 二", DataHandle.gainWeekStr((byte) 6));
		assertEquals("日, 六", DataHandle.gainWeekStr((byte) 0x41));
		assertEquals("一, 二, 三, 四, 五", DataHandle.gainWeekStr((byte) 0x3e));
		assertEquals("每天", DataHandle.gainWeekStr((byte) 0x7f));
		assertEquals("每天", DataHandle.gainWeekStr((byte) 0xff)); // the eighth bit names no day
	}

	@Test
	public void aNewTimerTakesTheNextIdAndDeleteGoesById() {
		for (int id : new int[] { 3, 1 }) {
			TimerInfo t = new TimerInfo();
			t.setId(id);
			MainLogic.getIns().getTimerList().add(t);
		}
		TimerInfo added = new TimerInfo();
		DataHandle.timerSetId(added);
		assertEquals(4, added.getId());
		MainLogic.getIns().getTimerList().add(added);
		TimerInfo copy = new TimerInfo();
		copy.setId(3);
		DataHandle.timerDelete(copy);
		assertEquals(2, MainLogic.getIns().getTimerList().size());
		assertEquals(1, MainLogic.getIns().getTimerList().get(0).getId());
		DataHandle.timerSetId(copy);
		assertEquals(5, copy.getId());
	}

	private MainView mainView;

	/** The home status view showing a device of this type and serial with these readings, updated ago seconds ago. */
	private String show(int pType, String sn, int pm25, int co2, int rh, int temp, long ago) {
		if (mainView == null) {
			mainView = (MainView) Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.mainview_id);
		}
		DeviceInfo d = new DeviceInfo();
		d.setpType(pType);
		d.setSn(sn);
		MainLogic.getIns().setDeviceInfo(d);
		WorkStatusInfo s = new WorkStatusInfo();
		s.setPower(1);
		s.setPm25(pm25);
		s.setCo2(co2);
		s.setShiDu(rh);
		s.setTemp(temp);
		s.setTemp_out(temp);
		MainLogic.getIns().setStatusInfo(s);
		MainLogic.getIns().setStatusUpdateTime(System.currentTimeMillis() / 1000 - ago);
		mainView.updateView();
		int panel = pType == 0 ? R.id.ap_rlayout : R.id.xf_rlayout;
		StringBuilder out = new StringBuilder();
		for (int id : new int[] { R.id.m_new_value_1, R.id.m_new_desc_1, R.id.m_new_desc_2, R.id.m_new_desc_3, R.id.m_new_desc_4 }) {
			out.append(((TextView) mainView.findViewById(panel).findViewById(id)).getText()).append(' ');
		}
		return out.append(((TextView) mainView.findViewById(pType == 0 ? R.id.m_text_time : R.id.m_text_time_xf)).getText()).toString();
	}

	@Test
	public void purifierReadingBandsAndUpdateTimes() {
		assertEquals("30 PM2.5：适宜 CO2：适宜 湿度：适宜 温度：适宜 刚刚发布", show(0, "DMAP260A1", 30, 600, 50, 22, 0));
		assertEquals("31 PM2.5：一般 CO2：一般 湿度：一般 温度：一般 2分钟前发布", show(0, "DMAP260A1", 31, 601, 49, 21, 121));
		assertEquals("75 PM2.5：一般 CO2：一般 湿度：适宜 温度：适宜 5分钟前发布", show(0, "DMAP260A1", 75, 1000, 70, 28, 301));
		assertEquals("76 PM2.5：较差 CO2：较差 湿度：一般 温度：一般 1小时前发布", show(0, "DMAP260A1", 76, 1001, 80, 30, 3601));
		String old = show(0, "DMAP260A1", 0x7fff, 0x7fff, 44, 19, 7201);
		assertEquals("0 PM2.5：较差 CO2：较差 湿度：较差 温度：较差 "
				+ StringUtil.getTimeStrByLong(MainLogic.getIns().getStatusUpdateTime() * 1000) + " 发布", old);
		assertEquals("42 PM2.5：一般 CO2：适宜 湿度：较差 温度：较差 1小时前更新", show(0, "DMEAXF350", 42, 520, 81, 31, 5400));
	}

	@Test
	public void freshAirReadingBandsAndUpdateTimes() {
		assertEquals("18 PM2.5：适宜 CO2：一般 室外：一般 室内：一般 2分钟前发布", show(1, "DMXF220A2", 18, 610, 55, 20, 200));
		assertEquals("--  CO2：适宜 室外：较差 室内：较差 5分钟前发布", show(2, "DMXF350A3", 0x7fff, 450, 55, 19, 600));
	}

	@Test
	public void freshAirSleepBeforeAnyDeviceIsLoadedDoesNothing() {
		MainView view = (MainView) Robolectric.buildActivity(HomeActivity.class).setup().get().findViewById(R.id.mainview_id);
		view.findViewById(R.id.xf_rlayout).findViewById(R.id.xf_btn_3).performClick(); // the fresh-air panel lies on top at first
		assertNull(ShadowToast.getLatestToast());
	}
}
