/*
 * Draws a line chart from a list of items. Each item gets a fixed-width column starting at the
 * left margin. Its x label is drawn in black below the plot area. Its point is placed vertically
 * by scaling its y value between min and max. White segments join consecutive points, and each
 * point gets a ringed dot with its value written in white above it and a thin vertical line down
 * to the base. Callers hand over items, and usually max and min, through setData before a redraw.
 * Until items is set, onDraw draws nothing.
 */
package com.tw.dm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import com.tw.dm.R;
import com.tw.dm.bean.ChartItemInfo;

import java.util.ArrayList;

@SuppressLint("ViewConstructor")
public class MyChartView extends View {

	private Context context;
	/**
	 * Held by reference; its size sets how many columns, labels and points onDraw draws.
	 */
	private ArrayList<ChartItemInfo> items;

	/** y坐标最大值 */
	private float max;

	private String yFormat = "0.#";

	/** y坐标最小值 */
	private float min;
	/**
	 * When this is "co2" or "pm25", the value above each point is cut to an int before printing;
	 * any other value, null included, prints the float as it is.
	 */
	private String dataType;

	public MyChartView(Context context) {
		super(context);
		this.context = context;
	}

	public MyChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public MyChartView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	public void setData(ArrayList<ChartItemInfo> items) {
		this.items = items;
	}

	/**
	 * max and min are the y values mapped to the top and bottom of the plot area. The one-argument
	 * form leaves them untouched, so both stay 0 until this form is called.
	 */
	public void setData(ArrayList<ChartItemInfo> items, float max, float min) {
		this.items = items;
		this.max = max;
		this.min = min;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Turns on anti-aliasing and bitmap filtering for every draw on this canvas, including the
		// plain Paints created in the text helpers.
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		if (items == null) {
			return;
		}
		// 取得视图高度
		int height = this.getHeight();
		int lineMarginTop = (int) context.getResources().getDimension(
				R.dimen.chart_line_margin_t);
		// An 8dp gap, converted to pixels, that separates the plot base from the bottom labels.
		int split = dip2px(context, 8);

		int marginl = (int) context.getResources().getDimension(
				R.dimen.chart_view_margin_left_line);
		// 设置Paint参数
		int lineW = (int) context.getResources().getDimension(
				R.dimen.chart_line_width);
		int item_w = (int) context.getResources().getDimension(
				R.dimen.chart_item_w);
		int viewLineW = (int) context.getResources().getDimension(
				R.dimen.chart_view_line_width);
		int lineColor = context.getResources().getColor(R.color.chart_line_color);
		Paint p0 = new Paint(Paint.ANTI_ALIAS_FLAG);
		p0.setColor(lineColor);
		p0.setStrokeWidth(lineW);
		p0.setStyle(Paint.Style.STROKE);

		ArrayList<Float> xlist = new ArrayList<Float>();
		// Baseline of the x labels, measured below the chart base (height - lineMarginTop -
		// split); e.g. height 400, lineMarginTop 40, split 16 and label margin 4 give
		// 400-40-16+32+4 = 380.
		int piontX_Y = (height - lineMarginTop - split) + split * 2 + (int) context.getResources().getDimension(
				R.dimen.chart_item_x_kedu_margintop);
		int piontTextSize = (int) context.getResources().getDimension(
				R.dimen.chart_view_piont_textsize);
		int size = items.size();
		for (int i = 0; i < size; i++) {
			// Centre of column i; item_w / 2 is integer division. With item_w 60 and marginl 20,
			// column 0 sits at 50 and column 2 at 170.
			float x = (item_w / 2) + marginl + item_w * i;
			xlist.add(x);

			drawText(items.get(i).getX(), (int) x, piontX_Y, canvas,
					piontTextSize);
		}
		// Bottom and top of the plot area, each inset by the same top-line margin; viewH is the
		// pixel span getPoints scales into.
		int yPointMaxY = (int) (height - lineMarginTop - split - context.getResources().getDimension(
				R.dimen.chart_view_margin_top_line));
		int yPointMinY = (int) (lineMarginTop + context.getResources().getDimension(
				R.dimen.chart_view_margin_top_line));

		int viewH = yPointMaxY - yPointMinY;
		// getPoints reads xlist by item index, so xlist must have one entry per item, as the loop
		// above guarantees.
		PointF[] mPoints = getPoints(xlist, max, min,
				viewH, yPointMinY, yPointMaxY);

		// 曲线
		{
			p0.setColor(Color.WHITE);
			p0.setStyle(Paint.Style.STROKE);
			p0.setStrokeWidth(viewLineW);
			// Segments are drawn before the dots so the dots cover the line ends.
			drawLine(mPoints, canvas, p0);
		}
		// 画点
		{
			p0.setColor(lineColor);
			p0.setStyle(Paint.Style.STROKE);
			p0.setStrokeWidth(lineW);
			int viewPointTextSize = (int) context.getResources().getDimension(
					R.dimen.chart_view_piont_textsize);
			Paint mPaint = new Paint();
			mPaint.setColor(Color.WHITE);
			// This overrides the lineW set above, so the outer rings are stroked at viewLineW.
			p0.setStrokeWidth(viewLineW);
			int length = mPoints.length;
			int circle_in_radius =  (int) context.getResources().getDimension(
					R.dimen.chart_circle_point_in);
			int circle_out_radius =  (int) context.getResources().getDimension(
					R.dimen.chart_circle_point_out);
			int t_y =  (int) context.getResources().getDimension(
					R.dimen.chart_circle_point_distance);
			for (int i = 0; i < length; i++) {
				canvas.drawCircle(mPoints[i].x, mPoints[i].y,
						circle_out_radius, p0);// 画空心原圆
				canvas.drawCircle(mPoints[i].x, mPoints[i].y,
						circle_in_radius, mPaint);// 画实心圆
				// The int cast truncates, so 35.8 prints as "35".
				if ("co2".equals(dataType) || "pm25".equals(dataType)) {
					drawText2("" + (int) items.get(i).getY(),
							mPoints[i].x, mPoints[i].y - t_y, canvas,
							viewPointTextSize);
				} else {
					drawText2("" + items.get(i).getY(), mPoints[i].x,
							mPoints[i].y - t_y, canvas, viewPointTextSize);
				}

			}

			p0.setColor(lineColor);
			// The drop lines are always 2 px wide, whatever the dimension resources say.
			p0.setStrokeWidth(2);
			for (int i = 0; i < length; i++) {
				PointF po = mPoints[i];
				// Each line runs from the point down to circle_in_radius below the chart base.
				canvas.drawLine(po.x, po.y, po.x,
						(height - split - lineMarginTop+circle_in_radius), p0);// 画点下下的竖线
			}
		}
	}

	/**
	 * 生成各就坐标对应的点
	 * 
	 * @param xlist
	 *            横坐标列表
	 * @param max
	 *            纵坐标最大值
	 * @param min
	 *            纵坐标最小值
	 * @param h
	 *            布局高度
	 * @param yPointMin
	 *            绘图区顶部的y坐标
	 * @param yPointMax
	 *            绘图区底部的y坐标，最大值等于最小值时所有点都画在这里
	 * @return 返回所有点的数组
	 */
	private PointF[] getPoints(ArrayList<Float> xlist, float max,
			float min, int h, int yPointMin, int yPointMax) {
		// One point per item; xlist must be at least as long as items.
		PointF[] points = new PointF[items.size()];
		int size = items.size();
		for (int i = 0; i < size; i++) {
			float ph;
			// Linear map where min lands at the bottom (yPointMin + h) and max at the top
			// (yPointMin); e.g. yPointMin 40, h 200, min 0, max 100 and y 25 give 40 + 200 - 0.25
			// * 200 = 190. Values outside min..max fall outside the area. The equal case skips the
			// division by zero and puts every point on the bottom edge.
			if (max != min) {
				ph = yPointMin + h - ((items.get(i).getY() - min) / (max - min)) * h;
			} else {
				ph = yPointMax;
			}
			points[i] = new PointF(xlist.get(i), ph);
		}
		return points;
	}

	/**
	 * 根据点画直线
	 */
	private void drawLine(PointF[] ps, Canvas c, Paint p) {
		PointF p0 = new PointF();
		PointF p1 = new PointF();
		// n points give n-1 segments; with zero or one point the loop draws nothing.
		int size = ps.length - 1;
		for (int i = 0; i < size; i++) {
			p0 = ps[i];
			p1 = ps[i + 1];
			c.drawLine(p0.x, p0.y, p1.x, p1.y, p);
		}
	}

	/**
	 * Black, centred label; the size is used as raw pixels, with no sp conversion.
	 */
	private void drawText(String text, float x, float y, Canvas canvas,
			int textSize) {
		Paint p_x = new Paint();
		p_x.setAlpha(255);
		p_x.setTextSize(textSize);// 这里设置字体大小
		p_x.setTextAlign(Align.CENTER);
		p_x.setColor(Color.BLACK);
		canvas.drawText(text, x, y, p_x);
	}

	/**
	 * Same as drawText but in white, for values drawn over the chart.
	 */
	private void drawText2(String text, float x, float y, Canvas canvas,
			int textSize) {
		Paint p_x = new Paint();
		p_x.setAlpha(255);
		p_x.setTextSize(textSize);// 这里设置字体大小
		p_x.setTextAlign(Align.CENTER);
		p_x.setColor(Color.WHITE);
		canvas.drawText(text, x, y, p_x);
	}

	public ArrayList<ChartItemInfo> getItems() {
		return items;
	}

	public void setItems(ArrayList<ChartItemInfo> items) {
		this.items = items;
	}

	public String getyFormat() {
		return yFormat;
	}

	public void setyFormat(String yFormat) {
		this.yFormat = yFormat;
	}

	/**
	 * 通过sp值获得像素值:根据手机的分辨率从 sp(缩放像素) 转成为 px(像素)
	 */
	public int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		// Adding 0.5 before truncation rounds to the nearest pixel; e.g. 13sp at scale 1.5 gives
		// 19.5 + 0.5 = 20.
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
