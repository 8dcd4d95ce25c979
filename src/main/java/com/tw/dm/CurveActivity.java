/*
 * Draws a chart of one data type's readings, using the type, unit and title passed in the Intent.
 * Without device info in MainLogic, loadChart runs at once on randomly generated points. With
 * device info, readHistorys requests the device's last 24 hours of that type, and message 1115
 * triggers loadChart. loadChart then reads the HistoryInfo stored under curType in MainLogic's
 * shared history map. From the points it derives the axis range, sizes a fresh chart view to the
 * point count, and places it in the scroll container. clearData empties that shared map and sets
 * it to null.
 */
package com.tw.dm;

import android.os.Message;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tw.dm.bean.ChartItemInfo;
import com.tw.dm.bean.HistoryInfo;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.MRequest;
import com.tw.dm.view.MyChartView;
import com.tw.dm.view.MyChartViewParent;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

public class CurveActivity extends BaseActivity {
	private LinearLayout chartContainer;
	private String curUnit;
	private String curType;
	private String title;
	private HorizontalScrollView hScrollView;

	@Override
	public void init() {
		setContentView(R.layout.curve_layout);
		chartContainer = (LinearLayout) findViewById(R.id.chart_container_id);
		hScrollView = (HorizontalScrollView) findViewById(R.id.h_scrollview_id);
		initData();
		initComp();
	}

	@Override
	public void baseHandleMessage(Message msg) {
		switch (msg.what) {
		case 1115:
			dismissProgress();
			updateView();
			break;
		default:
			break;
		}
	}

	public void initData() {
		MainLogic.getIns().setHistoryMap(new HashMap<String, HistoryInfo>());
		curUnit = getIntent().getStringExtra("unit");
		curType = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		MainLogic.getIns().setHistoryMap(new HashMap<String, HistoryInfo>());
		// Both branches rely on the history map having just been replaced with an empty one, so
		// stale data from an earlier screen is not shown.
		if (MainLogic.getIns().getDeviceInfo() == null) {
			loadChart(curType, curUnit);
		} else {
			readHistorys(curType);
			showProgressDialog(null);
		}
	}

	private void initComp() {
		TextView titleText = (TextView) findViewById(R.id.title);
		titleText.setText(title);
		findViewById(R.id.back_id).setOnClickListener(this);
	}

	public void updateView() {
		loadChart(curType, curUnit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:

			ActExit();
			break;
		}
	}

	/**
	 * 绘制图表
	 * 
	 * @param type
	 *            数据类型
	 * @param unit
	 *            数据单位
	 */
	private void loadChart(String type, String unit) {
		ArrayList<ChartItemInfo> cntList = new ArrayList<ChartItemInfo>();
		int cnt = 0;
		// 采样时间
		long firstTime = -1;
		// 数值
		float value = 0;
		if (MainLogic.getIns().getDeviceInfo() == null) {
			// Type sets the count: pm25 10, co2 20, temp 49, rh 4. Any other type leaves the list
			// empty. Co2 keeps the unit from the Intent, while the others override it.
			cnt = 10;
			if ("pm25".equals(type)) {
				unit = "ppm";
				for (int i = 0; i < cnt; i++) {
					value = new Random().nextInt(50);
					// Point i lies (48 - i) * 30 minutes back, so i = 0 is 24 hours ago and i = 9
					// is 19.5 hours ago. substring(11, 16) of the Timestamp text yields "hh:mm".
					String strTime = String.valueOf(new Timestamp(System.currentTimeMillis() - 1000l * 60 * (48 - i) * 30));
					cntList.add(new ChartItemInfo(strTime.substring(11, 16), value + 30));
				}
			} else if ("co2".equals(type)) {
				cnt = 20;
				for (int i = 0; i < cnt; i++) {
					value = new Random().nextInt(200);
					String strTime = String.valueOf(new Timestamp(System.currentTimeMillis() - 1000l * 60 * (48 - i) * 30));
					cntList.add(new ChartItemInfo(strTime.substring(11, 16), value + 300));
				}
			} else if ("temp".equals(type)) {
				cnt = 49;
				unit = "℃";
				// Fixed end points at 00:00 with value 0 and 23:24 with value 30 give 51 points,
				// and they pull the minimum down to 0.
				cntList.add(new ChartItemInfo("00:00", 0));
				for (int i = 0; i < cnt; i++) {
					value = new Random().nextInt(10);
					// Adds the random value in seconds (0 to 9 s) to the time as well.
					String strTime = String.valueOf(new Timestamp((long) (value * 1000 + System.currentTimeMillis() - 1000l * 60 * (48 - i) * 30)));
					cntList.add(new ChartItemInfo(strTime.substring(11, 16), value + 20));
				}
				cntList.add(new ChartItemInfo("23:24", 30));
			} else if ("rh".equals(type)) {
				cnt = 4;
				unit = "%";
				for (int i = 0; i < cnt; i++) {
					value = new Random().nextInt(50);
					String strTime = String.valueOf(new Timestamp(System.currentTimeMillis() - 1000l * 60 * (48 - i) * 30));
					cntList.add(new ChartItemInfo(strTime.substring(11, 16), value + 30));
				}
			}
		} else {
			HistoryInfo historyInfo = MainLogic.getIns().getHistoryMap().get(curType);
			if (historyInfo == null) {
				return;
			}
			// Times is read with the same index as datas, so it must have at least as many
			// entries.
			if (historyInfo.getDatas() != null && historyInfo.getDatas().length != 0 && historyInfo.getTimes() != null
					&& historyInfo.getTimes().length != 0) {
				cnt = historyInfo.getDatas().length;
				for (int i = 0; i < cnt; i++) {
					value = historyInfo.getDatas()[i];
					firstTime = historyInfo.getTimes()[i];
					cntList.add(new ChartItemInfo(getTimeStr(firstTime), value));

				}
			}
		}
		// 获得最大值和最小值
		float maxVal = 0;
		float minVal = 0;
		int curCnt = cntList.size();
		for (int i = 0; i < curCnt; i++) {
			float curVal = cntList.get(i).getY();
			if (i == 0) {
				minVal = curVal;
			}
			if (curVal > maxVal) {
				maxVal = curVal;
			}
			if (curVal < minVal) {
				minVal = curVal;
			}
		}
		if ("temp".equals(type) || "rh".equals(type)) {
			// The cast truncates, so 28.4 becomes 29 and 20.7 becomes 20, but an exact 28.0 still
			// becomes 29. The result is then clamped to the range 0 to 100.
			maxVal = (int) maxVal + 1;
			minVal = (int) minVal;
			if (maxVal > 100) {
				maxVal = 100;
			}
			if (minVal < 0) {
				minVal = 0;
			}
		}
		MyChartViewParent mChartViewParent = (MyChartViewParent) findViewById(R.id.chart_parent_id);
		// 将横向滚动视图返回到起始位置
		hScrollView.scrollTo(0, 0);
		mChartViewParent.setDataType(curType);
		mChartViewParent.setData(type + " ( " + unit + " )", maxVal, minVal);
		mChartViewParent.invalidate();
		MyChartView mChartView = new MyChartView(this);
		// Width grows with the point count, one item width per point plus a left margin on each
		// side, so the horizontal scroll view can pan across it.
		int mw = (int) (cntList.size() * getResources().getDimension(R.dimen.chart_item_w) + 2 * getResources().getDimension(R.dimen.chart_view_margin_left_line));
		int mh = (int) getResources().getDimension(R.dimen.chart_view_h);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(mw, mh);
		mChartView.setLayoutParams(param);
		// Clearing first means a reload replaces the old chart instead of stacking a second one.
		chartContainer.removeAllViews();
		chartContainer.addView(mChartView);
		mChartView.setDataType(curType);
		mChartView.setData(cntList, maxVal, minVal);
		mChartView.invalidate();
	}

	/**
	 * 获得时间的串
	 */
	private String getTimeStr(long time) {
		// Times arrive in seconds, and Timestamp takes milliseconds. The text is in the device's
		// default time zone.
		Timestamp ts = new Timestamp(time * 1000);
		String strTime = String.valueOf(ts);
		return strTime.substring(11, 16);
	}

	public void readHistorys(String dataType) {
		if (MainLogic.getIns().getDeviceInfo() == null) {
			return;
		}
		// The request asks for at most 50 points of dataType over 24 hours for this product and
		// device. Its reply comes back as message 1115 through baseHandleMessage.
		StringBuffer idInfoSB = new StringBuffer();
		idInfoSB.append("product/");
		idInfoSB.append(MainLogic.getIns().getDeviceInfo().getProductId());
		idInfoSB.append("/device/");
		idInfoSB.append(MainLogic.getIns().getDeviceInfo().getDeviceId());
		idInfoSB.append("?data_type=");
		idInfoSB.append(dataType);
		idInfoSB.append("&duration=24hours&limit=50");
		String uriApi = "http://api.sample-vendor.example:8081/APIServer/v1/datastream/" + idInfoSB.toString();
		MRequest.getInstance().doGet(uriApi, 1115, this, ConfigApp.getAppKey(), false);
	}

	@Override
	public void clearData() {
		// Setting the map to null after clearing means any later loadChart in device mode must be
		// preceded by initData recreating it.
		if (MainLogic.getIns().getHistoryMap() != null) {
			MainLogic.getIns().getHistoryMap().clear();
			MainLogic.getIns().setHistoryMap(null);
		}
	}
	@Override
	public void onBackPressed() {
		ActExit();
	}
}
