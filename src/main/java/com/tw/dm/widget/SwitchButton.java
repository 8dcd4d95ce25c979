package com.tw.dm.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮: a track with a knob, green and knob on the right when checked, grey and knob on the
 * left when not. The listener is told whether the change came from a user tap.
 */
public class SwitchButton extends CompoundButton {

	private MOnCheckedChangeListener mListener;
	private boolean isFromUser = false;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mRect = new RectF();

	public interface MOnCheckedChangeListener {
		void onCheckedChanged(CompoundButton btn, boolean isChecked, boolean isFromUser);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setOnCheckedChangeListener(MOnCheckedChangeListener listener) {
		mListener = listener;
	}

	/** 代码设置状态, fromUser 原样报给监听 */
	public void setChecked(boolean checked, boolean fromUser) {
		isFromUser = fromUser;
		setChecked(checked);
		isFromUser = false;
	}

	@Override
	public boolean performClick() {
		// 用户点击切换
		isFromUser = true;
		boolean ret = super.performClick();
		isFromUser = false;
		return ret;
	}

	@Override
	public void setChecked(boolean checked) {
		boolean changed = checked != isChecked();
		super.setChecked(checked);
		if (changed && mListener != null) {
			mListener.onCheckedChanged(this, checked, isFromUser);
		}
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float d = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (52 * d), widthMeasureSpec),
				resolveSize((int) (30 * d), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		float th = Math.min(h, w / 2);
		float top = (h - th) / 2;
		mRect.set(0, top, w, top + th);
		mPaint.setColor(isChecked() ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(mRect, th / 2, th / 2, mPaint);
		// 圆钮
		float r = th / 2 - 2;
		float cx = isChecked() ? w - th / 2 : th / 2;
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(cx, h / 2, r, mPaint);
	}
}
