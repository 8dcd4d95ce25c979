/*
 * Square touch area that turns the finger position into an angle around its centre and reports
 * that angle to a listener. onMeasure sizes the view to its smaller side and stores half of that
 * as the centre offset. onTouchEvent measures from that centre and converts atan2 to degrees. A
 * move reports with isMoving true and a lift reports false, while MainLogic's holo-moving flag
 * follows the gesture. Touches are consumed but ignored while the status info is missing or its
 * power is 0.
 */
package com.tw.dm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tw.dm.logic.MainLogic;

public class HoloCircleSeekBar2 extends View {

	private float mAngle;
	private MSeekbarScrollListener mScrollListener;
	private float mTranslationOffset;

	public interface MSeekbarScrollListener {
		public void mScrollMove(float mMoveDegree, boolean isMoving);
	}

	public HoloCircleSeekBar2(Context context) {
		super(context);
		init();
	}

	public HoloCircleSeekBar2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private void init() {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MainLogic.getIns().getStatusInfo() != null
				&& MainLogic.getIns().getStatusInfo().getPower()!=0) {
			// Coordinates relative to the centre; y grows downward on screen, so angles run
			// clockwise from the right.
			float x = event.getX() - mTranslationOffset;
			float y = event.getY() - mTranslationOffset;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Down only records the angle; no callback fires.
				mAngle = (float) Math.atan2(y, x);
				break;
			case MotionEvent.ACTION_UP:
				MainLogic.getIns().setHoloMoving(false);
				mAngle = (float) Math.atan2(y, x);
				// Degrees from -180 to 180; a touch straight below the centre gives atan2(r, 0) =
				// π/2, which is 90. setmScrollListener must have been called before a move or lift
				// arrives.
				mScrollListener.mScrollMove((float) (mAngle * 180.0 / Math.PI),
						false);
				break;
			case MotionEvent.ACTION_MOVE:
				MainLogic.getIns().setHoloMoving(true);
				mAngle = (float) Math.atan2(y, x);
				mScrollListener.mScrollMove((float) (mAngle * 180.0 / Math.PI),
						true);
				break;
			// Cancel clears the flag but sends no final angle.
			case MotionEvent.ACTION_CANCEL:
				MainLogic.getIns().setHoloMoving(false);
				break;
			}
		}
		// Returning true even for ignored touches keeps the rest of the gesture coming to this
		// view.
		return true;
	}

	private float calculateRadius(final float x, final float y) {
		// Distance of (x, y) from the centre; (3, 4) gives 5.
		final double radius = Math.abs(x * x) + Math.abs(y * y);
		return (float) Math.sqrt(radius);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = getDefaultSize(getSuggestedMinimumHeight(),
				heightMeasureSpec);
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int min = Math.min(width, height);
		setMeasuredDimension(min, min);
		// A space of 600 by 400 yields a 400 by 400 view with a centre offset of 200.
		mTranslationOffset = min * 0.5f;
		super.onMeasure(MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(min, MeasureSpec.EXACTLY));

	}

	public void setmScrollListener(MSeekbarScrollListener mScrollListener) {
		this.mScrollListener = mScrollListener;
	}

}
