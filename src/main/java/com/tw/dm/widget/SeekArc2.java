package com.tw.dm.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tw.dm.R;

/**
 * 弧形进度条. The arc starts at rotation + startAngle, counted clockwise from 12 o'clock, and runs
 * sweepAngle degrees; progress goes from 0 to max (40 unless the layout gives max_).
 */
public class SeekArc2 extends View {

	private int mMax = 40;
	private int mProgress = 0;
	private int mArcWidth = 2;
	private int mProgressWidth = 4;
	private int mRotation = 0;
	private int mStartAngle = 0;
	private int mSweepAngle = 360;
	private boolean mRoundedEdges = false;
	private boolean mTouchInside = true;
	private boolean mClockwise = true;
	// 不可用时置灰并忽略触摸
	private boolean mNoUsed = false;
	private int mArcColor = 0xFFDDDDDD;
	private int mProgressColor = 0xFF2EA7E0;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF mArcRect = new RectF();
	private OnSeekArcChangeListener mListener;

	public interface OnSeekArcChangeListener {
		void onProgressChanged(SeekArc2 seekArc, int progress, boolean fromUser);

		void onStartTrackingTouch(SeekArc2 seekArc);

		void onStopTrackingTouch(SeekArc2 seekArc);
	}

	public SeekArc2(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekArc, R.attr.seekArcStyle, 0);
		mMax = a.getInteger(R.styleable.SeekArc_max_, mMax);
		mProgress = a.getInteger(R.styleable.SeekArc_progress, mProgress);
		mArcWidth = a.getDimensionPixelSize(R.styleable.SeekArc_arcWidth, mArcWidth);
		mProgressWidth = a.getDimensionPixelSize(R.styleable.SeekArc_progressWidth, mProgressWidth);
		mRotation = a.getInteger(R.styleable.SeekArc_rotation, mRotation);
		mStartAngle = a.getInteger(R.styleable.SeekArc_startAngle, mStartAngle);
		mSweepAngle = a.getInteger(R.styleable.SeekArc_sweepAngle, mSweepAngle);
		mArcColor = a.getColor(R.styleable.SeekArc_arcColor, mArcColor);
		mProgressColor = a.getColor(R.styleable.SeekArc_progressColor, mProgressColor);
		mRoundedEdges = a.getBoolean(R.styleable.SeekArc_roundEdges, mRoundedEdges);
		mTouchInside = a.getBoolean(R.styleable.SeekArc_touchInside, mTouchInside);
		mClockwise = a.getBoolean(R.styleable.SeekArc_clockwise, mClockwise);
		a.recycle();
		mPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int h = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		int min = Math.min(w, h);
		// 圆弧居中, 留出线宽和圆点的位置
		float r = min / 2f - Math.max(mArcWidth, mProgressWidth);
		mArcRect.set(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		if (!mClockwise) {
			canvas.scale(-1, 1, mArcRect.centerX(), mArcRect.centerY());
		}
		float start = mRotation + mStartAngle - 90;
		float sweep = mMax > 0 ? mSweepAngle * (float) mProgress / mMax : 0;
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeCap(mRoundedEdges ? Paint.Cap.ROUND : Paint.Cap.BUTT);
		mPaint.setColor(mArcColor);
		mPaint.setStrokeWidth(mArcWidth);
		canvas.drawArc(mArcRect, start, mSweepAngle, false, mPaint);
		int color = mNoUsed ? 0xFFAAAAAA : mProgressColor;
		mPaint.setColor(color);
		mPaint.setStrokeWidth(mProgressWidth);
		if (sweep > 0) {
			canvas.drawArc(mArcRect, start, sweep, false, mPaint);
		}
		// 进度末端的圆点
		double rad = Math.toRadians(start + sweep);
		float x = (float) (mArcRect.centerX() + mArcRect.width() / 2 * Math.cos(rad));
		float y = (float) (mArcRect.centerY() + mArcRect.height() / 2 * Math.sin(rad));
		float dot = Math.max(mArcWidth, mProgressWidth) * 0.7f;
		mPaint.setStyle(Paint.Style.FILL);
		canvas.drawCircle(x, y, dot, mPaint);
		mPaint.setColor(0xFFFFFFFF);
		canvas.drawCircle(x, y, dot / 2, mPaint);
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mNoUsed) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			float dx = event.getX() - mArcRect.centerX();
			float dy = event.getY() - mArcRect.centerY();
			// 不允许在圆内触摸时, 只响应圆弧附近
			if (!mTouchInside && Math.sqrt(dx * dx + dy * dy) < mArcRect.width() / 4) {
				return false;
			}
			// 在侧滑菜单里拖动时不让父布局拦截
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (mListener != null) {
				mListener.onStartTrackingTouch(this);
			}
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_MOVE:
			updateOnTouch(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mListener != null) {
				mListener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}

	/** 触摸角度换算成进度; 落在缺口里时停在当前所在一半的那一端 */
	private void updateOnTouch(MotionEvent event) {
		float dx = event.getX() - mArcRect.centerX();
		float dy = event.getY() - mArcRect.centerY();
		if (!mClockwise) {
			dx = -dx;
		}
		double angle = Math.toDegrees(Math.atan2(dy, dx)) - (mRotation + mStartAngle - 90);
		angle = ((angle % 360) + 360) % 360;
		int progress = (int) Math.round(angle / mSweepAngle * mMax);
		if (angle > mSweepAngle) {
			progress = mProgress > mMax / 2 ? mMax : 0;
		}
		if (progress != mProgress) {
			updateProgress(progress, true);
		}
	}

	private void updateProgress(int progress, boolean fromUser) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		if (mListener != null) {
			mListener.onProgressChanged(this, mProgress, fromUser);
		}
		invalidate();
	}

	public void setProgress(int progress) {
		updateProgress(progress, false);
	}

	public void setNoUsed(boolean noUsed) {
		mNoUsed = noUsed;
		invalidate();
	}

	public void setOnSeekArcChangeListener(OnSeekArcChangeListener l) {
		mListener = l;
	}

	public void setArcRotation(int rotation) {
		mRotation = rotation;
		invalidate();
	}

	public void setStartAngle(int startAngle) {
		mStartAngle = startAngle;
		invalidate();
	}

	public void setSweepAngle(int sweepAngle) {
		mSweepAngle = sweepAngle;
		invalidate();
	}

	public void setArcWidth(int arcWidth) {
		mArcWidth = arcWidth;
		requestLayout();
	}

	public void setProgressWidth(int progressWidth) {
		mProgressWidth = progressWidth;
		requestLayout();
	}

	public void setRoundedEdges(boolean roundedEdges) {
		mRoundedEdges = roundedEdges;
		invalidate();
	}

	public void setTouchInSide(boolean touchInside) {
		mTouchInside = touchInside;
	}

	public void setClockwise(boolean clockwise) {
		mClockwise = clockwise;
		invalidate();
	}
}
