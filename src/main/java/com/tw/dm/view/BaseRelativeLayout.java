/*
 * Base panel that slides itself on and off screen with translate animations and hides itself once
 * a slide-out ends. Each in method makes the view visible, and each out method sets isHide. Either
 * kind then starts an animation only if none is already running. The class is its own animation
 * listener, so onAnimationEnd clears the busy flag and sets GONE when a hide was requested.
 * Distances come from the screen width or height held by AppApplication, unless the caller passes
 * one. The class is also a click listener that does nothing, for subclasses to override.
 */
package com.tw.dm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.tw.dm.AppApplication;

public class BaseRelativeLayout extends RelativeLayout implements
		Animation.AnimationListener, View.OnClickListener {

	/**
	 * Default durations in milliseconds for mRightIn() and mRightOut().
	 */
	private static final int TIME_IN = 400;
	private static final int TIME_OUT = 200;
	/**
	 * True from the start of a slide until its end callback; any slide call made meanwhile starts
	 * no animation.
	 */
	private boolean isAnimationing = false;
	/**
	 * Every out method sets this even when its animation is skipped, so an out call during a
	 * running slide-in makes that slide-in hide the view when it ends.
	 */
	private boolean isHide = false;

	public BaseRelativeLayout(Context context) {
		super(context);
	}

	public BaseRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Does nothing here; subclasses register it on root views, which then take the taps, and
	 * override it for their own buttons.
	 */
	public void onClick(View v) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		isAnimationing = false;
		if (isHide) {
			setVisibility(View.GONE);
		}
		// Reset after use, so a later slide-in does not end by hiding the view.
		isHide = false;
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	public void mRightIn() {
		// Visibility is set before the busy check, so the view appears at once even when no
		// animation starts.
		setVisibility(View.VISIBLE);
		if (!isAnimationing) {
			isAnimationing = true;
			// Starts one screen width to the right of the laid-out position and ends on it; with a
			// width of 1080, the offset goes from 1080 to 0 over 400 ms.
			TranslateAnimation ta = new TranslateAnimation(AppApplication
					.getIns().getScreen_w(), 0, 0, 0);
			ta.setDuration(TIME_IN);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	public void mRightIn(long time) {
		setVisibility(View.VISIBLE);
		if (!isAnimationing) {
			isAnimationing = true;
			TranslateAnimation ta = new TranslateAnimation(AppApplication
					.getIns().getScreen_w(), 0, 0, 0);
			ta.setDuration(time);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	public void mRightOut(long time) {
		isHide = true;
		if (!isAnimationing) {
			isAnimationing = true;
			TranslateAnimation ta = new TranslateAnimation(0, AppApplication
					.getIns().getScreen_w(), 0, 0);
			ta.setDuration(time);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	public void mRightOut() {
		// The view stays visible while sliding; only onAnimationEnd sets it GONE.
		isHide = true;
		if (!isAnimationing) {
			isAnimationing = true;
			TranslateAnimation ta = new TranslateAnimation(0, AppApplication
					.getIns().getScreen_w(), 0, 0);
			ta.setDuration(TIME_OUT);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	public void mLeftIn(long time) {
		setVisibility(View.VISIBLE);
		if (!isAnimationing) {
			isAnimationing = true;
			// A negative width starts the view off the left edge.
			TranslateAnimation ta = new TranslateAnimation(-AppApplication
					.getIns().getScreen_w(), 0, 0, 0);
			ta.setDuration(time);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	public void mLeftOut(long time) {
		isHide = true;
		if (!isAnimationing) {
			isAnimationing = true;
			TranslateAnimation ta = new TranslateAnimation(0, -AppApplication
					.getIns().getScreen_w(), 0, 0);
			ta.setDuration(time);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	public void mBottomIn(long time) {
		setVisibility(View.VISIBLE);
		if (!isAnimationing) {
			isAnimationing = true;
			// Starts one screen height below the laid-out position and rises into place.
			TranslateAnimation ta = new TranslateAnimation(0, 0, AppApplication
					.getIns().getScreen_h(), 0);
			ta.setDuration(time);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	public void mBottomOut(long time) {
		isHide = true;
		if (!isAnimationing) {
			isAnimationing = true;
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0,
					AppApplication.getIns().getScreen_h());
			ta.setDuration(time);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	/**
	 * Slides by the given number of pixels instead of the full screen height.
	 */
	public void mBottomIn(long time, int distance) {
		setVisibility(View.VISIBLE);
		if (!isAnimationing) {
			isAnimationing = true;
			TranslateAnimation ta = new TranslateAnimation(0, 0, distance, 0);
			ta.setDuration(time);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}

	public void mBottomOut(long time, int distance) {
		isHide = true;
		if (!isAnimationing) {
			isAnimationing = true;
			TranslateAnimation ta = new TranslateAnimation(0, 0, 0, distance);
			ta.setDuration(time);
			startAnimation(ta);
			ta.setAnimationListener(this);
		}
	}
}
