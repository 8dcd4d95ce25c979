package com.tw.dm.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.tw.dm.AppApplication;
import com.tw.dm.widget.MScrollRelativeLayout;

public class MyAnimationUtil {

	private static final int S_DURATION = 300;

	/**
	 * 面板从右边滑入
	 */
	public static void sRightIn(MScrollRelativeLayout layout) {
		int w = AppApplication.getIns().getScreen_w();
		layout.setVisibility(View.VISIBLE);
		layout.startSrcollRight(-w, 0, w, 0, S_DURATION);
	}

	/**
	 * 面板向右滑出，结束后由MScrollRelativeLayout隐藏
	 */
	public static void sRightOut(MScrollRelativeLayout layout) {
		int w = AppApplication.getIns().getScreen_w();
		layout.endScrollRight(0, 0, -w, 0, S_DURATION);
	}

	public static void animationBottomIn(View view, long ms, int distance) {
		animationBottomIn(view, ms, null, distance);
	}

	/**
	 * 从下方distance像素处滑到原位
	 */
	public static void animationBottomIn(View view, long ms,
			Animation.AnimationListener listener, int distance) {
		TranslateAnimation ta = new TranslateAnimation(0, 0, distance, 0);
		ta.setDuration(ms);
		ta.setAnimationListener(listener);
		view.startAnimation(ta);
	}

	/**
	 * 向下滑出distance像素，ms后view为GONE（不依赖绘制回调）；其间又开始了别的动画则不隐藏
	 */
	public static void animationBottomOut(final View view, long ms, int distance) {
		final TranslateAnimation ta = new TranslateAnimation(0, 0, 0, distance);
		ta.setDuration(ms);
		ta.setFillAfter(true);
		view.startAnimation(ta);
		view.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (view.getAnimation() == null || view.getAnimation() == ta) {
					view.clearAnimation();
					view.setVisibility(View.GONE);
				}
			}
		}, ms);
	}
}
