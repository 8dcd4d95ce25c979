/*
 * Three stacked TextViews from an inflated layout show the values. Every change goes through
 * setValue, which clamps, or changeValue, which wraps, and both end in updateText. The range
 * setters keep min no greater than max by moving the other bound, then clamp the current value
 * again. The listener fires only for steps made by taps or drags, never for setValue.
 */
package com.tw.dm.numberpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tw.dm.R;

/**
 * 数字滚轮: the next value above, the current value in the middle, the previous value below. A tap
 * on a neighbour or a vertical drag moves the value by one, wrapping from max to min and back.
 * Displayed values, if set, are indexed by value - min.
 */
public class NumberPicker extends LinearLayout implements View.OnClickListener {

	/**
	 * The range starts as 0..0, so until it is set every step wraps back to 0 and the listener
	 * stays silent because old equals new.
	 */
	private int mMinValue = 0;
	private int mMaxValue = 0;
	private int mValue = 0;
	private String[] mDisplayedValues;
	private OnValueChangeListener mListener;
	private TextView mIncrement, mInput, mDecrement;
	/**
	 * Y of the last position counted; it moves by whole steps, so a partial row of drag carries
	 * over to the next move.
	 */
	private float mLastY;
	private int mTouchSlop;

	public interface OnValueChangeListener {
		void onValueChange(NumberPicker picker, int oldVal, int newVal);
	}

	public NumberPicker(Context context) {
		this(context, null);
	}

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker_with_selector_wheel, this, true);
		mIncrement = (TextView) findViewById(R.id.np__increment);
		mInput = (TextView) findViewById(R.id.np__numberpicker_input);
		mDecrement = (TextView) findViewById(R.id.np__decrement);
		mIncrement.setOnClickListener(this);
		mDecrement.setOnClickListener(this);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// Needs the three views found above, so it must stay after the findViewById calls.
		updateText();
	}

	@Override
	public void onClick(View v) {
		// Only the two neighbours have click listeners; the top one steps up and the bottom one
		// steps down.
		changeValue(v == mIncrement);
	}

	public void setMinValue(int minValue) {
		mMinValue = minValue;
		if (mMaxValue < minValue) {
			mMaxValue = minValue;
		}
		// Clamps the current value again; for example, with value 5 and max 8, setMinValue(10)
		// moves max to 10 and the value to 10.
		setValue(mValue);
	}

	public void setMaxValue(int maxValue) {
		mMaxValue = maxValue;
		if (mMinValue > maxValue) {
			mMinValue = maxValue;
		}
		setValue(mValue);
	}

	/** 可在设置最大值之前调用 */
	public void setDisplayedValues(String[] displayedValues) {
		// Labels are matched by value minus min, so an array set before the range still lines up
		// once min is known.
		mDisplayedValues = displayedValues;
		updateText();
	}

	public void setValue(int value) {
		// For example, with the range 1..12, setValue(15) gives 12 and setValue(-3) gives 1; no
		// listener call.
		mValue = Math.max(mMinValue, Math.min(value, mMaxValue));
		updateText();
	}

	public int getValue() {
		return mValue;
	}

	public void setOnValueChangedListener(OnValueChangeListener listener) {
		mListener = listener;
	}

	/** 加一或减一, 首尾相接 */
	private void changeValue(boolean increment) {
		int old = mValue;
		if (increment) {
			// For example, with the range 0..59, stepping up from 59 gives 0, and stepping down
			// from 0 gives 59.
			mValue = mValue >= mMaxValue ? mMinValue : mValue + 1;
		} else {
			mValue = mValue <= mMinValue ? mMaxValue : mValue - 1;
		}
		updateText();
		// With min equal to max, a step leaves the value unchanged and no callback is made.
		if (mListener != null && old != mValue) {
			mListener.onValueChange(this, old, mValue);
		}
	}

	private void updateText() {
		// The neighbours use the same wrapping as changeValue, so each one shows the value a tap
		// on it would produce.
		mIncrement.setText(textOf(mValue >= mMaxValue ? mMinValue : mValue + 1));
		mInput.setText(textOf(mValue));
		mDecrement.setText(textOf(mValue <= mMinValue ? mMaxValue : mValue - 1));
	}

	private String textOf(int value) {
		int index = value - mMinValue;
		// Values with no label fall back to digits; for example, three labels with the range 0..5
		// show the labels for 0 to 2 and the plain numbers 3 to 5.
		if (mDisplayedValues != null && index >= 0 && index < mDisplayedValues.length) {
			return mDisplayedValues[index];
		}
		return String.valueOf(value);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mLastY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getY() - mLastY) > mTouchSlop) {
			return true;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the gesture over while the value is being
				// dragged.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// 每拖过一行换一个值: 向下拖把上面的值拉到中间
			int step = Math.max(mInput.getHeight(), mTouchSlop);
			// For example, with rows 60 px high, a 130 px drag down gives two increments and moves
			// mLastY by 120, leaving 10 px toward the next step.
			while (ev.getY() - mLastY >= step) {
				changeValue(true);
				mLastY += step;
			}
			while (mLastY - ev.getY() >= step) {
				changeValue(false);
				mLastY -= step;
			}
			break;
		}
		// Consumes every event, so after ACTION_DOWN the rest of the gesture comes here.
		return true;
	}
}
