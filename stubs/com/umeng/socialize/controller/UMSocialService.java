// Stand-in for the Umeng share SDK's UMSocialService (not available here): keeps the media and
// config, opens no share panel.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.UMImage;

public class UMSocialService {

	private SocializeConfig config = new SocializeConfig();
	private UMImage media;

	public SocializeConfig getConfig() {
		return config;
	}

	public void setShareMedia(UMImage media) {
		this.media = media;
	}

	public void openShare(Activity activity, boolean closeAfterShare) {
	}
}
