/*
 * Registers WeChat and WeChat Moments handlers with the Umeng social SDK, removes QQ, Qzone, Sina
 * and Tencent from the share panel, and opens that panel with the given bitmap attached as the
 * image to share.
 */
package com.tw.dm.util;

import android.app.Activity;
import android.graphics.Bitmap;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;

public class UMShareUtil {
	public static void addWXQQPlatform(UMSocialService mController, Activity activity, String content){
	}
	
	
	public static void addWXQQPlatform(Activity activity, Bitmap bitmap, String title, String targetUrl){
		String appId = "YOUR_WECHAT_APP_ID";
		String appKey = "YOUR_WECHAT_APP_SECRET";
		
		// Both handlers are added to the SDK before the panel opens so that they appear on it; the
		// Moments handler is built with only the app id and is set to post to the circle.
		UMWXHandler wxHandler = new UMWXHandler(activity, appId, appKey);
		wxHandler.addToSocialSDK();

		// 支持微信朋友圈
		UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId);
		wxCircleHandler.setToCircle(true);
		wxCircleHandler.addToSocialSDK();

		UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
		// 移除平台
		mController.getConfig().removePlatform(
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA, SHARE_MEDIA.TENCENT);
		
		UMImage mUMImgBitmap=new UMImage(activity,bitmap);//直接分享图片
		mController.setShareMedia(mUMImgBitmap);
		mController.openShare(activity, false);
	}
}
