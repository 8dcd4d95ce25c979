package com.tw.dm;

import com.tw.dm.logic.ConfigApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cloud.CloudStandIn;
import device.DeviceStandIn;

/**
 * The start command (README): runs the app in its host from the manifest's launcher with the
 * stand-ins of stubs/, prints the texts of the screen it reached and writes it as target/screen.png.
 * -Dtel= and -Dpass= start it as a returning user with that account stored; -Dseconds= how long it runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		CloudStandIn cloud = AppHost.startCloud();
		DeviceStandIn device = new DeviceStandIn(System.getProperty("sn", "DMAP2600000001"), null, null);
		device.start();
		try {
			if (System.getProperty("tel") != null) {
				ConfigApp.setTelephone(System.getProperty("tel"));
				ConfigApp.setPassword(System.getProperty("pass", ""));
			}
			AppHost host = new AppHost();
			host.launch();
			host.run(Long.getLong("seconds", 12) * 1000);
			System.out.println("Screen: " + host.current().getClass().getSimpleName());
			for (String text : host.texts()) {
				System.out.println("  " + text);
			}
			host.screenshot("target/screen.png");
			System.out.println("Picture: target/screen.png");
		} finally {
			device.stop();
			cloud.stop();
		}
	}
}
