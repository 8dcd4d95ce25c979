package com.tw.dm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;

import com.tw.dm.logic.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cloud.CloudStandIn;

/** Every screen opens with its layout; the home screen's menus open. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Test
	public void everyActivityOpensWithItsLayout() {
		Class<?>[] screens = { CaptureActivity.class, AddDeviceActivity.class, TimerActivity.class,
				SettingActivity.class, CardActivity.class, CurveActivity.class, MessageActivity.class };
		for (Class<?> screen : screens) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("type", "pm25")
					.putExtra("result", "http://m.sample-vendor.example/app.html?sn=DMAP2600000009");
			Activity activity = new AppHost().start(intent, -1);
			ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
			assertTrue(screen.getSimpleName(), content.getChildCount() > 0);
		}
	}

	@Test
	public void homeMenusOpen() throws Exception {
		CloudStandIn cloud = AppHost.startCloud();
		try {
			ConfigApp.setTelephone("13800000000");
			ConfigApp.setPassword("123456");
			AppHost host = new AppHost();
			host.launch();
			assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 10000));
			Activity home = host.current();
			assertFalse(home.findViewById(R.id.l_listview_id).isShown());
			home.findViewById(R.id.main_top_left_btn).performClick();
			assertTrue(host.waitFor(() -> home.findViewById(R.id.l_listview_id).isShown(), 3000));
			home.findViewById(R.id.main_top_left_btn).performClick();
			host.run(1000);
			home.findViewById(R.id.main_top_right_btn).performClick();
			assertTrue(host.waitFor(() -> home.findViewById(R.id.r_nick).isShown(), 3000));
			((HomeActivity) home).sendHandlerMessage(700, null);
			assertTrue(host.waitFor(() -> home.findViewById(R.id.menu_1).isShown(), 3000));
		} finally {
			cloud.stop();
		}
	}
}
