/*
 * Draws the y-axis side of a chart: a vertical axis line, the unit text, and horizontal gridlines
 * with value labels. When max is 0 or equals min, only a bottom gridline labelled with min is
 * drawn. Otherwise three gridlines at top, middle and bottom are labelled max, the midpoint and
 * min. Positions come from many of the same dimension resources MyChartView uses. Callers set
 * unit, max, min and dataType before a redraw.
 */
package com.tw.dm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

import com.tw.dm.R;
import com.tw.dm.util.StringUtil;

@SuppressLint("DrawAllocation")
public class MyChartViewParent extends View {

	private Context context;

	/** y坐标最大值 */
	private float max;
	/** y坐标最小值 */
	private float min;
	/**
	 * Left inset of the axis, read once in the constructor.
	 */
	private float marginLeft = 0;
	/**
	 * Drawn as is until setData replaces it.
	 */
	private String unit = "#";
	private String dataType;

	public MyChartViewParent(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		marginLeft =  context.getResources().getDimension(R.dimen.chart_parent_margin_left);
	}

	public void setData(String unit) {
		this.unit = unit;
	}

	public void setData(String unit, float max, float min) {
		this.unit = unit;
		this.max = max;
		this.min = min;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// 取得视图宽高
		int height = this.getHeight();
		int width = this.getWidth();
		// Here the gap equals the outer dot radius, not the 8dp that MyChartView uses.
		int split = (int) context.getResources().getDimension(
				R.dimen.chart_circle_point_out);
		int lineMarginTop = (int) context.getResources().getDimension(
				R.dimen.chart_line_margin_t);
		int viewMarginTop = (int) context.getResources().getDimension(
				R.dimen.chart_view_margin_top_line);
		int yOffsetX = (int) context.getResources().getDimension(
				R.dimen.chart_y_offset_x);
		// 设置Paint参数
		int lineW = (int) context.getResources().getDimension(
				R.dimen.chart_line_width);
		int lineColor = context.getResources().getColor(
				R.color.chart_line_color);
		int viewPointTextSize = (int) context.getResources().getDimension(
				R.dimen.chart_view_piont_textsize);
		Paint p0 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p0.setColor(lineColor);
		p0.setStrokeWidth(lineW);
		p0.setStyle(Paint.Style.STROKE);
		// The axis runs 2 px past both the top and bottom of the plot area.
		canvas.drawLine(marginLeft + split, lineMarginTop + viewMarginTop - 2,
				marginLeft + split, (height - split - lineMarginTop) + 2, p0);

		{

			Paint p1 = new Paint();
			p1.setAlpha(255);
			p1.setColor(Color.WHITE);
			p1.setTextSize(context.getResources().getDimension(
					R.dimen.text_size_14));
			canvas.drawText(unit, split + marginLeft, context.getResources()
					.getDimension(R.dimen.chart_unit_y), p1);
			p1.setTextSize(sp2px(context, viewPointTextSize));

		}
		p0.setColor(lineColor);
		p0.setStrokeWidth(lineW);
		int yPointMinY = lineMarginTop + viewMarginTop;
		int yPointMaxY = (height - lineMarginTop - split - viewMarginTop);
		// Midway between the top and bottom lines; e.g. top 60 and bottom 300 give (300-60)/2+60 =
		// 180.
		int yPointCenterY = (yPointMaxY - yPointMinY) / 2 + yPointMinY;
		boolean isInt = false;
		if ("co2".equals(dataType) || "pm25".equals(dataType)) {
			isInt = true;
		}
		// A max of 0 takes this branch even when min is not 0, e.g. max 0 and min -5.
		if (max == 0 || max == min) {
			p0.setColor(Color.WHITE);
			if (isInt) {
				// The label is centred at split + yOffsetX, with no marginLeft, and its baseline
				// sits on the gridline.
				drawText((int) min + "", split + yOffsetX, yPointMaxY, canvas,
						viewPointTextSize);
			} else {
				drawText(min + "", split + yOffsetX, yPointMaxY, canvas,
						viewPointTextSize);
			}
			p0.setColor(lineColor);
			p0.setStrokeWidth(2);
			canvas.drawLine(marginLeft + split, yPointMaxY, width, yPointMaxY, p0);
		} else {
			p0.setColor(Color.WHITE);
			if (isInt) {
				drawText((int) max + "", split + yOffsetX, yPointMinY, canvas,
						viewPointTextSize);
				// (max + min) / 2 passes through StringUtil.getTwoPoint, and the int cast then
				// drops any fraction.
				drawText(
						(int) StringUtil.getTwoPoint((max + min) / 2)
								+ "", split + yOffsetX, yPointCenterY,
						canvas, viewPointTextSize);
				drawText((int) min + "", split + yOffsetX, yPointMaxY, canvas,
						viewPointTextSize);
			} else {
				drawText(max + "", split + yOffsetX, yPointMinY, canvas,
						viewPointTextSize);
				drawText(
						StringUtil.getTwoPoint((max + min) / 2)
								+ "", split + yOffsetX, yPointCenterY,
						canvas, viewPointTextSize);
				drawText(min + "", split + yOffsetX, yPointMaxY, canvas,
						viewPointTextSize);
			}
			p0.setColor(lineColor);
			p0.setStrokeWidth(2);
			// Gridlines run from the axis to the right edge of the view.
			int w = this.getWidth();
			canvas.drawLine(marginLeft + split, yPointMinY, w, yPointMinY, p0);
			canvas.drawLine(marginLeft + split, yPointMaxY, w, yPointMaxY, p0);
			canvas.drawLine(marginLeft + split, yPointCenterY, w, yPointCenterY, p0);
		}
	}

    private void drawText(String text, int x, int y, Canvas canvas,
            int textSize) {
        Paint p_x = new Paint();
        p_x.setAlpha(255);
        // Unlike MyChartView, the size is treated as sp and converted, so these labels scale with
        // the user's font setting.
        p_x.setTextSize(sp2px(context,textSize));// 这里设置字体大小
        p_x.setTextAlign(Align.CENTER);
        p_x.setColor(Color.WHITE);
        canvas.drawText(text, x, y, p_x);
    }

	/**
	 * 通过sp值获得像素值:根据手机的分辨率从 sp(缩放像素) 转成为 px(像素)
	 */
	public int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Rounds to the nearest pixel by adding 0.5 before truncation.
		return (int) (spValue * fontScale + 0.5f);
	}

	/**
	 * dp转px
	 */
	public int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
		
	}

}
