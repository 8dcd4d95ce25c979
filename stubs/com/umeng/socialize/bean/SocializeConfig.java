// Stand-in for the Umeng share SDK's SocializeConfig (not available here): keeps the removed platforms.
package com.umeng.socialize.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SocializeConfig {

	private List<SHARE_MEDIA> removed = new ArrayList<SHARE_MEDIA>();

	public void removePlatform(SHARE_MEDIA... platforms) {
		removed.addAll(Arrays.asList(platforms));
	}
}
