/*
 * Renders the home screen for the selected device and turns taps on it into device requests. The
 * constructor inflates one layout holding two panels, apRlayout and xfRlayout. updateView picks a
 * panel by the device's pType (0 for apRlayout, 1 or 2 for xfRlayout) and fills its readings,
 * icons, error line, speed arc and update-time text from MainLogic's current WorkStatusInfo.
 * onClick checks device info, online state and power before calling MRequestUtil, opening
 * TimerActivity or CurveActivity, or sending message 700 to the hosting HomeActivity. The mode
 * sheet xfModeRlayout and its gray overlay are opened by xf_btn_2 and closed by the overlay, the
 * mode buttons, hideGrayView or doBack.
 */
package com.tw.dm.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.dm.CurveActivity;
import com.tw.dm.HomeActivity;
import com.tw.dm.R;
import com.tw.dm.TimerActivity;
import com.tw.dm.bean.WorkStatusInfo;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.MyAnimationUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.widget.SeekArc2;

/**
 * Device and status data are read from the MainLogic singleton on each call; the view itself keeps
 * only widget references, the last user-picked speed for each arc, the shared isFromUser flag and
 * ap260_.
 */
@SuppressLint("UseSparseArrays")
public class MainView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Cast from the constructor's Context; used for toasts, starting activities, transitions and
	 * message 700.
	 */
	private HomeActivity context;

	/**
	 * Error line of apRlayout; errorTextXf is the same for xfRlayout, both filled by updateError.
	 */
	private TextView errorText;// 错误码
	private TextView errorTextXf;
	/**
	 * Icon and tap action depend on ap260_: a sleep toggle when it is true, the flz switch
	 * otherwise.
	 */
	private ImageView flzImg;
	private ImageView uvImg;

	/**
	 * Tapping sends reqPowerSwitch(0) with no status check; the icon is light when power is 1.
	 */
	private ImageView powerImg;
	/**
	 * Readings of apRlayout in this order: pm25, co2, shiDu, temp.
	 */
	private TextView textValue1;
	private TextView textValue2;
	private TextView textValue3;
	private TextView textValue4;

	/**
	 * Rating labels set by updateDesc1, reset to plain names by initView.
	 */
	private TextView textDesc1;
	private TextView textDesc2;
	private TextView textDesc3;
	private TextView textDesc4;
	/**
	 * Number beside mSeekArc; updateFeng keeps it between 10 and 50.
	 */
	private TextView seekValue;
	/**
	 * 风速
	 */
	private SeekArc2 mSeekArc;
	/**
	 * Shared by both arc listeners: written in onProgressChanged only while power is 1, then read
	 * in onStopTrackingTouch to decide whether a speed request is sent.
	 */
	private boolean isFromUser = false;

	/**
	 * Arc progress plus 10, so progress 0..40 maps to speed 10..50; sent by reqFengSu when the
	 * user lets go.
	 */
	private int curIndex;// 当前风速

	/**
	 * Overlay shown with xfModeRlayout; tapping it closes the sheet.
	 */
	private View xfGrayView;

	/**
	 * Shown for pType 1 and 2; apRlayout is shown instead for pType 0.
	 */
	private RelativeLayout xfRlayout;
	/**
	 * Bottom sheet with the three mode buttons, slid in by xf_btn_2.
	 */
	private RelativeLayout xfModeRlayout;

	/**
	 * Readings of xfRlayout in this order: pm25, co2, temp_out, temp.
	 */
	private TextView xfValue1;
	private TextView xfValue2;
	private TextView xfValue3;
	private TextView xfValue4;

	/**
	 * Rating labels set by updateDesc.
	 */
	private TextView xfTextDesc1;
	private TextView xfTextDesc2;
	private TextView xfTextDesc3;
	private TextView xfTextDesc4;

	private TextView xfSeekValue;
	/**
	 * 风速
	 */
	private SeekArc2 xfmSeekArc;

	/**
	 * Same request as powerImg; icon light when power is 1.
	 */
	private ImageView xfPowerImg;

	/**
	 * xfBtext1 sends message 700, xfBtext2 opens the mode sheet or toggles auto speed, xfBtext3
	 * toggles sleep.
	 */
	private TextView xfBtext1;
	private TextView xfBtext2;
	private TextView xfBtext3;

	/**
	 * Mode buttons for XF_MODE_AUTO, XF_MODE_IN and XF_MODE_OUT; updateView colors the current one
	 * #59c8fc and the others #828282.
	 */
	private TextView xfModeText1;
	private TextView xfModeText2;
	private TextView xfModeText3;

	/**
	 * Shown in place of xfSeekValue and xfSeekUnit when a pType 2 device reports XF_SPEED_AUTO;
	 * touching the arc hides them again.
	 */
	private TextView xfAuto1;
	private TextView xfAuto2;
	private TextView xfSeekUnit;

	/**
	 * Same rule as curIndex, for xfmSeekArc.
	 */
	private int xfCurIndex;
	/**
	 * 更新时间文字
	 */
	private TextView xfUpdateTime;

	/**
	 * Shown for pType 0.
	 */
	private RelativeLayout apRlayout;
	/**
	 * 更新时间文字
	 */
	private TextView apUpdateTime;

	/**
	 * Shown instead of the humidity reading when characters 4 and 5 of the serial number are "XF".
	 */
	private ImageView dm_logo_img;
	private ImageView apImg3;

	/**
	 * Set in updateView: true for models "260v2", "460v2" and "102v2", false for other non-empty
	 * models, unchanged when the model string is empty.
	 */
	private boolean ap260_;

	/**
	 * The Context must be a HomeActivity or the cast throws ClassCastException. Inflating with
	 * this as root attaches the layout's views here, which initComp's lookups depend on, so it
	 * must come first.
	 */
	public MainView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = (HomeActivity) context;
		LayoutInflater.from(context).inflate(R.layout.main_layout, this);
		initComp();
	}

	/**
	 * 初始化一波控件
	 */
	private void initComp() {
		seekValue = (TextView) findViewById(R.id.m_c_text);
		seekValue.setOnClickListener(this);
		powerImg = (ImageView) findViewById(R.id.m_power_img);
		powerImg.setOnClickListener(this);

		// Hidden together with the humidity reading for "XF" serial numbers.
		apImg3 = (ImageView) findViewById(R.id.m_new_img_3);

		textValue1 = (TextView) findViewById(R.id.m_new_value_1);
		textValue2 = (TextView) findViewById(R.id.m_new_value_2);
		textValue3 = (TextView) findViewById(R.id.m_new_value_3);
		textValue4 = (TextView) findViewById(R.id.m_new_value_4);

		textDesc1 = (TextView) findViewById(R.id.m_new_desc_1);
		textDesc2 = (TextView) findViewById(R.id.m_new_desc_2);
		textDesc3 = (TextView) findViewById(R.id.m_new_desc_3);
		textDesc4 = (TextView) findViewById(R.id.m_new_desc_4);

		uvImg = (ImageView) findViewById(R.id.m_b_img_2);
		flzImg = (ImageView) findViewById(R.id.m_b_img_3);

		uvImg.setOnClickListener(this);
		flzImg.setOnClickListener(this);
		// Both are handled in onClick: m_b_img_1 sends message 700, m_b_img_4 opens the timer.
		findViewById(R.id.m_b_img_1).setOnClickListener(this);
		findViewById(R.id.m_b_img_4).setOnClickListener(this);
		
		// Each block opens the history curve for one reading through showCurve.
		findViewById(R.id.ap_brlayout_1).setOnClickListener(this);
		findViewById(R.id.ap_brlayout_2).setOnClickListener(this);
		findViewById(R.id.ap_brlayout_3).setOnClickListener(this);
		findViewById(R.id.ap_brlayout_4).setOnClickListener(this);

		xfUpdateTime = (TextView) findViewById(R.id.m_text_time_xf);
		apUpdateTime = (TextView) findViewById(R.id.m_text_time);

		dm_logo_img = (ImageView) findViewById(R.id.dm_logo_img);

		apRlayout = (RelativeLayout) findViewById(R.id.ap_rlayout);
		mSeekArc = (SeekArc2) findViewById(R.id.seekArc);
		// Geometry is set before the listener so any callbacks already see the final arc.
		initSeekbar(mSeekArc);

		mSeekArc.setOnSeekArcChangeListener(new SeekArc2.OnSeekArcChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekArc2 seekArc) {
				// On release a speed is sent only if the device is on and the last change came
				// from a drag; if status is missing or power is off, the arc snaps back to 0.
				if (MainLogic.getIns().getStatusInfo() != null
						&& MainLogic.getIns().getStatusInfo().getPower() == 1) {
					if (isFromUser) {
						MRequestUtil.reqFengSu(curIndex, context);
					}
				} else {
					mSeekArc.setProgress(0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekArc2 seekArc) {

			}

			@Override
			public void onProgressChanged(SeekArc2 seekArc, int progress, boolean fromUser) {
				// Nothing is stored while off. Example: a drag to progress 25 gives curIndex 35
				// and shows "35".
				if (MainLogic.getIns().getStatusInfo() != null
						&& MainLogic.getIns().getStatusInfo().getPower() == 1) {
					isFromUser = fromUser;
					if (isFromUser) {
						curIndex = progress + 10;
						seekValue.setText(curIndex + "");
					}
				}
			}
		});

		errorText = (TextView) findViewById(R.id.m_error_text);
		errorTextXf = (TextView) findViewById(R.id.m_error_text_xf);
		// Keeps the error message on one line instead of wrapping.
		errorText.setHorizontallyScrolling(true);
		errorTextXf.setHorizontallyScrolling(true);

		xfRlayout = (RelativeLayout) findViewById(R.id.xf_rlayout);
		xfModeRlayout = (RelativeLayout) findViewById(R.id.xf_layout_6);

		// Scoped to xfRlayout so these resolve to the m_new_* views inside that panel rather than
		// whichever match a root lookup finds first.
		xfValue1 = (TextView) xfRlayout.findViewById(R.id.m_new_value_1);
		xfValue2 = (TextView) xfRlayout.findViewById(R.id.m_new_value_2);
		xfValue3 = (TextView) xfRlayout.findViewById(R.id.m_new_value_3);
		xfValue4 = (TextView) xfRlayout.findViewById(R.id.m_new_value_4);

		xfTextDesc1 = (TextView) xfRlayout.findViewById(R.id.m_new_desc_1);
		xfTextDesc2 = (TextView) xfRlayout.findViewById(R.id.m_new_desc_2);
		xfTextDesc3 = (TextView) xfRlayout.findViewById(R.id.m_new_desc_3);
		xfTextDesc4 = (TextView) xfRlayout.findViewById(R.id.m_new_desc_4);

		xfPowerImg = (ImageView) xfRlayout.findViewById(R.id.xf_power_img);
		xfBtext1 = (TextView) xfRlayout.findViewById(R.id.xf_btn_1);
		xfBtext2 = (TextView) xfRlayout.findViewById(R.id.xf_btn_2);
		xfBtext3 = (TextView) xfRlayout.findViewById(R.id.xf_btn_3);

		xfSeekValue = (TextView) xfRlayout.findViewById(R.id.xf_c_text);
		xfSeekUnit = (TextView) xfRlayout.findViewById(R.id.xf_c_text_2);

		xfAuto1 = (TextView) xfRlayout.findViewById(R.id.xf_c_text_3);
		xfAuto2 = (TextView) xfRlayout.findViewById(R.id.xf_c_text_4);

		xfmSeekArc = (SeekArc2) xfRlayout.findViewById(R.id.xf_seekArc);

		// Registered under id m_gray_view, which onClick uses to close the sheet.
		xfGrayView = xfRlayout.findViewById(R.id.m_gray_view);
		xfSeekValue.setOnClickListener(this);
		xfGrayView.setOnClickListener(this);
		xfPowerImg.setOnClickListener(this);
		xfBtext1.setOnClickListener(this);
		xfBtext2.setOnClickListener(this);
		xfBtext3.setOnClickListener(this);
		// A listener makes both containers clickable, so taps on their background are consumed;
		// onClick has no case for their ids, so nothing else happens.
		xfRlayout.setOnClickListener(this);
		xfModeRlayout.setOnClickListener(this);

		xfModeText1 = (TextView) findViewById(R.id.xf_mode_text1);
		xfModeText2 = (TextView) findViewById(R.id.xf_mode_text2);
		xfModeText3 = (TextView) findViewById(R.id.xf_mode_text3);
		xfModeText1.setOnClickListener(this);
		xfModeText2.setOnClickListener(this);
		xfModeText3.setOnClickListener(this);
		
		
		// Curve shortcuts of xfRlayout; the first two share cases with the ap ones.
		findViewById(R.id.xf_brlayout_1).setOnClickListener(this);
		findViewById(R.id.xf_brlayout_2).setOnClickListener(this);
		findViewById(R.id.xf_brlayout_3).setOnClickListener(this);
		findViewById(R.id.xf_brlayout_4).setOnClickListener(this);

		initSeekbar(xfmSeekArc);
		// Uses the same isFromUser flag as mSeekArc's listener.
		xfmSeekArc.setOnSeekArcChangeListener(new SeekArc2.OnSeekArcChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekArc2 seekArc) {
				if (MainLogic.getIns().getStatusInfo() != null
						&& MainLogic.getIns().getStatusInfo().getPower() == 1) {
					if (isFromUser) {
						MRequestUtil.reqFengSu(xfCurIndex, context);
					}
				} else {
					xfmSeekArc.setProgress(0);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekArc2 seekArc) {
				// Swaps the auto labels for the number, so a drag shows a value even while auto
				// speed is on.
				xfAuto1.setVisibility(View.INVISIBLE);
				xfAuto2.setVisibility(View.INVISIBLE);
				xfSeekValue.setVisibility(View.VISIBLE);
				xfSeekUnit.setVisibility(View.VISIBLE);
			}

			@Override
			public void onProgressChanged(SeekArc2 seekArc, int progress, boolean fromUser) {
				if (MainLogic.getIns().getStatusInfo() != null
						&& MainLogic.getIns().getStatusInfo().getPower() == 1) {
					isFromUser = fromUser;
					if (isFromUser) {
						xfCurIndex = progress + 10;
						xfSeekValue.setText(xfCurIndex + "");
					}
				}
			}
		});

		// Puts placeholders in every reading until the first updateView with status.
		initView();
	}

	/**
	 * 初始化进度条
	 * 
	 * @param mSeekArc
	 */
	private void initSeekbar(SeekArc2 mSeekArc) {
		// Both arcs get identical geometry here, so a change applies to both panels.
		mSeekArc.setArcRotation(180);
		mSeekArc.setStartAngle(46);
		mSeekArc.setSweepAngle(264);
		mSeekArc.setArcWidth(30);
		mSeekArc.setProgressWidth((int) getResources().getDimension(R.dimen.home_circle_seek_w));
		mSeekArc.setRoundedEdges(true);
		mSeekArc.setTouchInSide(false);
		mSeekArc.setClockwise(true);
		mSeekArc.invalidate();
	}

	@Override
	public void onClick(View v) {
		// Most device actions first check device info, online state (dm100 devices skip it on the
		// ap panel) and power != 0, and show a toast when a check fails.
		switch (v.getId()) {
		// 电源开关
		case R.id.m_power_img:
			MRequestUtil.reqPowerSwitch(0, context);
			break;
		case R.id.m_b_img_1:
			// Sent only with device info present; xf_btn_1 sends it unconditionally.
			if (MainLogic.getIns().getDeviceInfo() != null) {
				context.sendHandlerMessage(700, null);
			}
			break;
		case R.id.m_b_img_2:
			// Allowed with no device info, for a dm100 device, or when online; otherwise an
			// offline toast.
			if (MainLogic.getIns().getDeviceInfo() == null
					|| MainLogic.getIns().getDeviceInfo().isDm100()
					|| MainLogic.getIns().getDeviceInfo().isOnline()) {
				// 打开关闭紫外线
				if (MainLogic.getIns().getStatusInfo() != null
						&& MainLogic.getIns().getStatusInfo().getPower() != 0) {
					MRequestUtil.reqUvSwitch(0, context);
				} else {
					context.showMToast(getResources().getString(R.string.dianyuanweidakai));
				}
			} else {
				context.showMToast(context.getString(R.string.offline_tip));
			}
			break;
		case R.id.m_b_img_3:
			if (MainLogic.getIns().getDeviceInfo() == null
					|| MainLogic.getIns().getDeviceInfo().isDm100()
					|| MainLogic.getIns().getDeviceInfo().isOnline()) {

				if (MainLogic.getIns().getStatusInfo() != null
						&& MainLogic.getIns().getStatusInfo().getPower() != 0) {
					// Uses ap260_ as last set by updateView.
					if (ap260_) {
						MRequestUtil.reqXfSleep(context);
					} else {
						MRequestUtil.reqFlzSwitch(0, context);
					}
				} else {
					context.showMToast(getResources().getString(R.string.dianyuanweidakai));
				}
			} else {
				context.showMToast(context.getString(R.string.offline_tip));
			}
			break;
		case R.id.m_b_img_4:
			// Without device info the tap does nothing and shows no toast.
			if (MainLogic.getIns().getDeviceInfo() != null) {
				if (MainLogic.getIns().getDeviceInfo().isDm100()
						|| MainLogic.getIns().getDeviceInfo().isOnline()) {
					Intent intent = new Intent(context, TimerActivity.class);
					context.startActivity(intent);
					context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				} else {
					context.showMToast(context.getString(R.string.offline_tip));
				}
			}
			break;
		case R.id.xf_power_img:
			MRequestUtil.reqPowerSwitch(0, context);
			break;
		case R.id.xf_btn_1:
			context.sendHandlerMessage(700, null);
			break;
		case R.id.xf_btn_2:
			if (MainLogic.getIns().getDeviceInfo() != null) {
				if (MainLogic.getIns().getDeviceInfo().isOnline()) {
					if (MainLogic.getIns().getStatusInfo() != null
							&& MainLogic.getIns().getStatusInfo().getPower() != 0) {
						// pType 2 toggles auto speed with reqXfFengAuto(-1); other types open the
						// mode sheet with a 300 ms slide of height xf_bottom_mode_h.
						if (MainLogic.getIns().getDeviceInfo().getpType() == 2) {
							MRequestUtil.reqXfFengAuto(-1, context);
						} else {
							xfGrayView.setVisibility(View.VISIBLE);
							xfModeRlayout.setVisibility(View.VISIBLE);
							MyAnimationUtil.animationBottomIn(xfModeRlayout, 300,
									(int) getResources().getDimension(R.dimen.xf_bottom_mode_h));
						}
					} else {
						context.showMToast(getResources().getString(R.string.dianyuanweidakai));
					}
				} else {
					context.showMToast(context.getString(R.string.offline_tip));
				}
			}
			break;
		case R.id.xf_btn_3:
			if (MainLogic.getIns().getDeviceInfo() != null) {
				if (MainLogic.getIns().getDeviceInfo().isOnline()) {
					if (MainLogic.getIns().getStatusInfo() != null
							&& MainLogic.getIns().getStatusInfo().getPower() != 0) {
						MRequestUtil.reqXfSleep(context);
					} else {
						context.showMToast(getResources().getString(R.string.dianyuanweidakai));
					}
				} else {
					context.showMToast(context.getString(R.string.offline_tip));
				}
			}
			break;
		case R.id.m_gray_view:
			// The sheet slides out over 200 ms while the overlay is hidden at once.
			if (xfModeRlayout.getVisibility() == View.VISIBLE) {
				MyAnimationUtil.animationBottomOut(xfModeRlayout, 200,
						(int) getResources().getDimension(R.dimen.xf_bottom_mode_h));
				xfGrayView.setVisibility(View.GONE);
			}
			break;

		case R.id.xf_mode_text1:
			// The sheet is closed before the online check, so it closes even when no request is
			// sent.
			hideGrayView();
			if (MainLogic.getIns().getDeviceInfo().isOnline()) {
				MRequestUtil.reqXfMode(WorkStatusInfo.XF_MODE_AUTO, context);
			} else {
				context.showMToast(context.getString(R.string.offline_tip));
			}
			break;
		case R.id.xf_mode_text2:
			hideGrayView();
			if (MainLogic.getIns().getDeviceInfo().isOnline()) {
				MRequestUtil.reqXfMode(WorkStatusInfo.XF_MODE_IN, context);
			} else {
				context.showMToast(context.getString(R.string.offline_tip));
			}
			break;
		case R.id.xf_mode_text3:
			hideGrayView();
			if (MainLogic.getIns().getDeviceInfo().isOnline()) {
				MRequestUtil.reqXfMode(WorkStatusInfo.XF_MODE_OUT, context);
			} else {
				context.showMToast(context.getString(R.string.offline_tip));
			}
			break;
		// pm25 and co2 curves are the same for both panels.
		case R.id.ap_brlayout_1:
		case R.id.xf_brlayout_1:
			showCurve("pm25", "μg/m³", getResources().getString(R.string.pm25));
			break;
		case R.id.ap_brlayout_2:
		case R.id.xf_brlayout_2:
			showCurve("co2", "ppm", getResources().getString(R.string.co2));
			break;
		case R.id.ap_brlayout_3:
			// The keys "rh" and "temp" are what CurveActivity receives as the type extra;
			// xfRlayout's indoor temperature also uses "temp" and its outdoor one "temp_out".
			showCurve("rh", "%", getResources().getString(R.string.shidu));
			break;
		case R.id.ap_brlayout_4:
			showCurve("temp", "℃", getResources().getString(R.string.wendu));
			break;
		case R.id.xf_brlayout_3:
			showCurve("temp_out", "℃", getResources().getString(R.string.shiwai) + getResources().getString(R.string.wendu));
			break;
		case R.id.xf_brlayout_4:
			showCurve("temp", "℃", getResources().getString(R.string.shinei) + getResources().getString(R.string.wendu));
			break;
		}
	}

	/**
	 * 历史曲线
	 */
	private void showCurve(String type, String unit, String title) {
		// CurveActivity receives the data key, unit and title as extras "type", "unit" and
		// "title".
		Intent intent = new Intent(context, CurveActivity.class);
		intent.putExtra("type", type);
		intent.putExtra("unit", unit);
		intent.putExtra("title", title);
		context.startActivity(intent);
		context.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Tests the mode sheet, not the overlay, though both are shown and hidden together.
	 */
	public boolean isShowGrayView() {
		return xfModeRlayout.getVisibility() == View.VISIBLE;
	}

	/**
	 * Hides both at once with no animation, unlike doBack and the overlay tap.
	 */
	public void hideGrayView() {
		xfModeRlayout.setVisibility(View.GONE);
		xfGrayView.setVisibility(View.GONE);
	}

	/**
	 * Locks the device list object, so this refresh does not interleave with other code
	 * synchronized on the same list while device and status are read.
	 */
	public void updateView() {
		synchronized (MainLogic.getIns().getDeviceList()) {
			showTime();
			if (MainLogic.getIns().getDeviceInfo() != null) {
				// For any non-zero pType, xfBtext2 becomes INVISIBLE for models "120v2", "160v2"
				// and "180v2", keeping its space in the layout.
				if (MainLogic.getIns().getDeviceInfo().getpType() != 0) {
					if ("120v2".equals(MainLogic.getIns().getDeviceInfo().getProductModel())
							|| "160v2".equals(MainLogic.getIns().getDeviceInfo().getProductModel())
							|| "180v2".equals(MainLogic.getIns().getDeviceInfo().getProductModel())) {
						xfBtext2.setVisibility(View.INVISIBLE);
					} else {
						xfBtext2.setVisibility(View.VISIBLE);
					}
				}
				// Without status both arcs are disabled and placeholders restored; panel
				// visibility is left as it was.
				if (MainLogic.getIns().getStatusInfo() == null) {
					mSeekArc.setNoUsed(true);
					xfmSeekArc.setNoUsed(true);
					initView();
				} else {
					WorkStatusInfo info = MainLogic.getIns().getStatusInfo();
					if (MainLogic.getIns().getDeviceInfo().getpType() == 0) {
						xfRlayout.setVisibility(View.GONE);
						apRlayout.setVisibility(View.VISIBLE);
						// 开关
						if (info.getPower() == 1) {
							powerImg.setImageResource(R.drawable.home_b_icon_5_light);
							mSeekArc.setNoUsed(false);
						} else {
							powerImg.setImageResource(R.drawable.home_b_icon_5_dark);
							mSeekArc.setNoUsed(true);
						}
						// uv
						if (info.getUv() == 1) {
							uvImg.setImageResource(R.drawable.home_b_icon_2_dark);
						} else {
							uvImg.setImageResource(R.drawable.home_b_icon_2_light);
						}
						if (!StringUtil
								.isStringEmpty(MainLogic.getIns().getDeviceInfo().getProductModel())) {
							try {
								// The try block covers only these string comparisons; on an
								// exception ap260_ keeps its value.
								if ("260v2".equals(MainLogic.getIns().getDeviceInfo()
										.getProductModel())
										|| "460v2".equals(MainLogic.getIns().getDeviceInfo()
												.getProductModel())
										|| "102v2".equals(MainLogic.getIns().getDeviceInfo()
												.getProductModel())) {
									ap260_ = true;
								} else {
									ap260_ = false;
								}
							} catch (Exception e) {
							}
						}
						// 防落枕

						if (ap260_) {
							if (info.getXfSleep() == WorkStatusInfo.XF_SLEEP_OPEN) {
								flzImg.setImageResource(R.drawable.ap_icon_sleep_2);
							} else {
								flzImg.setImageResource(R.drawable.ap_icon_sleep_1);
							}
						} else {
							if (info.getFlz() == 1) {
								flzImg.setImageResource(R.drawable.home_b_icon_3_dark);
							} else {
								flzImg.setImageResource(R.drawable.home_b_icon_3_light);
							}
						}
						// 风速
						updateFeng(info, seekValue, mSeekArc);
						// 设置错误信息
						updateError(info, errorText);
						// On this panel 0x7fff is shown as "0"; xfRlayout shows "--" for the same
						// value.
						if (info.getPm25() == 0x7fff) {
							textValue1.setText("0");
						} else {
							textValue1.setText(info.getPm25() + "");
						}
						if (info.getCo2() == 0x7fff) {
							textValue2.setText("0");
						} else {
							textValue2.setText(info.getCo2() + "");
						}
						if (info.getShiDu() == 0x7fff) {
							textValue3.setText("0");
						} else {
							textValue3.setText(info.getShiDu() + "");
						}
						if (info.getTemp() == 0x7fff) {
							textValue4.setText("0");
						} else {
							textValue4.setText(info.getTemp() + "");
						}
						updateDesc1(info, textDesc1, textDesc2, textDesc3, textDesc4);

						if (MainLogic.getIns().getDeviceInfo() != null) {
							String sn = MainLogic.getIns().getDeviceInfo().getSn();
							// length >= 6 guards substring(4, 6). Example: sn "ABCDXF" gives "XF",
							// so the logo replaces the humidity reading and its icon.
							if (!StringUtil.isStringEmpty(sn) && sn.length() >= 6
									&& "XF".equals(sn.substring(4, 6))) {
								dm_logo_img.setVisibility(View.VISIBLE);
								textValue3.setVisibility(View.INVISIBLE);
								textDesc3.setVisibility(View.INVISIBLE);
								apImg3.setVisibility(View.INVISIBLE);
							} else {
								dm_logo_img.setVisibility(View.INVISIBLE);
								textValue3.setVisibility(View.VISIBLE);
								textDesc3.setVisibility(View.VISIBLE);
								apImg3.setVisibility(View.VISIBLE);
							}
						}
					} else if (MainLogic.getIns().getDeviceInfo().getpType() == 1) {
						xfRlayout.setVisibility(View.VISIBLE);
						apRlayout.setVisibility(View.GONE);

						// The arc is enabled only while power is 1, matching the listeners' own
						// power check.
						if (info.getPower() == 1) {
							xfPowerImg.setImageResource(R.drawable.xf_icon_7_light);
							xfmSeekArc.setNoUsed(false);
						} else {
							xfPowerImg.setImageResource(R.drawable.xf_icon_7_dark);
							xfmSeekArc.setNoUsed(true);
						}
						if (0x7fff == info.getPm25()) {
							xfValue1.setText("--");
						} else {
							xfValue1.setText(info.getPm25() + "");
						}

						if (0x7fff == info.getCo2()) {
							xfValue2.setText("--");
						} else {
							xfValue2.setText(info.getCo2() + "");
						}

						if (0x7fff == info.getTemp_out()) {
							xfValue3.setText("--");
						} else {
							xfValue3.setText(info.getTemp_out() + "");
						}

						if (0x7fff == info.getTemp()) {
							xfValue4.setText("--");
						} else {
							xfValue4.setText(info.getTemp() + "");
						}
						updateError(info, errorTextXf);
						// A mode matching none of the three constants leaves the button and colors
						// as they were.
						if (info.getXfMode() == WorkStatusInfo.XF_MODE_AUTO) {
							xfBtext2.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
									.getDrawable(R.drawable.xf_icon_5_2), null, null);
							xfBtext2.setText(R.string.zidong);
							xfModeText1.setTextColor(Color.parseColor("#59c8fc"));
							xfModeText2.setTextColor(Color.parseColor("#828282"));
							xfModeText3.setTextColor(Color.parseColor("#828282"));

						} else if (info.getXfMode() == WorkStatusInfo.XF_MODE_IN) {
							xfBtext2.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
									.getDrawable(R.drawable.xf_icon_5_3), null, null);
							xfBtext2.setText(R.string.shineixunhuan);
							xfModeText1.setTextColor(Color.parseColor("#828282"));
							xfModeText2.setTextColor(Color.parseColor("#59c8fc"));
							xfModeText3.setTextColor(Color.parseColor("#828282"));

						} else if (info.getXfMode() == WorkStatusInfo.XF_MODE_OUT) {
							xfBtext2.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
									.getDrawable(R.drawable.xf_icon_5_4), null, null);
							xfBtext2.setText(R.string.shiwaixunhuan);
							xfModeText1.setTextColor(Color.parseColor("#828282"));
							xfModeText2.setTextColor(Color.parseColor("#828282"));
							xfModeText3.setTextColor(Color.parseColor("#59c8fc"));
						}
						// Speed is refreshed on every update for pType 1; pType 2 skips it in auto
						// speed.
						updateFeng(info, xfSeekValue, xfmSeekArc);

						updateDesc(info, xfTextDesc1, xfTextDesc2, xfTextDesc3, xfTextDesc4);

						if (info.getXfSleep() == WorkStatusInfo.XF_SLEEP_OPEN) {
							xfBtext3.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
									.getDrawable(R.drawable.xf_icon_6_light), null, null);
						} else {
							xfBtext3.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
									.getDrawable(R.drawable.xf_icon_6_dark), null, null);
						}
					} else if (MainLogic.getIns().getDeviceInfo().getpType() == 2) {
						xfRlayout.setVisibility(View.VISIBLE);
						apRlayout.setVisibility(View.GONE);

						if (info.getPower() == 1) {
							xfPowerImg.setImageResource(R.drawable.xf_icon_7_light);

							xfmSeekArc.setNoUsed(false);
						} else {
							xfPowerImg.setImageResource(R.drawable.xf_icon_7_dark);

							xfmSeekArc.setNoUsed(true);
						}

						// In auto speed the number and unit are hidden and updateFeng is not
						// called, so the arc keeps its last progress.
						if (info.getXfSpeedMode() == WorkStatusInfo.XF_SPEED_AUTO) {

							xfBtext2.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
									.getDrawable(R.drawable.xf_icon_5_1_light), null, null);
							xfBtext2.setText(R.string.zidong);
							xfAuto1.setVisibility(View.VISIBLE);
							xfAuto2.setVisibility(View.VISIBLE);
							xfSeekValue.setVisibility(View.INVISIBLE);

							xfSeekUnit.setVisibility(View.INVISIBLE);
							xfSeekUnit.setVisibility(View.GONE);
						} else {
							xfBtext2.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
									.getDrawable(R.drawable.xf_icon_5_1_dark), null, null);

							xfAuto1.setVisibility(View.INVISIBLE);
							xfAuto2.setVisibility(View.INVISIBLE);
							xfSeekValue.setVisibility(View.VISIBLE);
							xfSeekUnit.setVisibility(View.VISIBLE);
							updateFeng(info, xfSeekValue, xfmSeekArc);
						}
						if (0x7fff == info.getPm25()) {
							xfValue1.setText("--");
						} else {
							xfValue1.setText(info.getPm25() + "");
						}

						if (0x7fff == info.getCo2()) {
							xfValue2.setText("--");
						} else {
							xfValue2.setText(info.getCo2() + "");
						}

						if (0x7fff == info.getTemp_out()) {
							xfValue3.setText("--");
						} else {
							xfValue3.setText(info.getTemp_out() + "");
						}

						if (0x7fff == info.getTemp()) {
							xfValue4.setText("--");
						} else {
							xfValue4.setText(info.getTemp() + "");
						}

						updateError(info, errorTextXf);
						updateDesc(info, xfTextDesc1, xfTextDesc2, xfTextDesc3, xfTextDesc4);

						if (info.getXfSleep() == WorkStatusInfo.XF_SLEEP_OPEN) {
							xfBtext3.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
									.getDrawable(R.drawable.xf_icon_6_light), null, null);
						} else {
							xfBtext3.setCompoundDrawablesWithIntrinsicBounds(null, getResources()
									.getDrawable(R.drawable.xf_icon_6_dark), null, null);
						}
					}
				}
			}
		}
	}

	/**
	 * Each reading gets one of three ratings. Temperature: 22..28 gives m_desc_temp_1, 20..30
	 * gives m_desc_temp_2, anything else m_desc_temp_3, so 21 gives _2 and 31 gives _3. CO2: up to
	 * 600, up to 1000, above. PM2.5: up to 30, up to 75, above. A CO2 or PM2.5 of 0x7fff clears
	 * the label. Temperature labels are prefixed with shiwai or shinei.
	 */
	private void updateDesc(WorkStatusInfo info, TextView t1, TextView t2, TextView t3, TextView t4) {

		if (info.getTemp_out() >= 22 && info.getTemp_out() <= 28) {
			t3.setText(getResources().getString(R.string.shiwai)
					+ context.getString(R.string.m_desc_temp_1));
		} else if (info.getTemp_out() >= 20 && info.getTemp_out() <= 30) {
			t3.setText(getResources().getString(R.string.shiwai)
					+ context.getString(R.string.m_desc_temp_2));
		} else {
			t3.setText(getResources().getString(R.string.shiwai)
					+ context.getString(R.string.m_desc_temp_3));
		}

		if (info.getTemp() >= 22 && info.getTemp() <= 28) {
			t4.setText(getResources().getString(R.string.shinei)
					+ context.getString(R.string.m_desc_temp_1));
		} else if (info.getTemp() >= 20 && info.getTemp() <= 30) {
			t4.setText(getResources().getString(R.string.shinei)
					+ context.getString(R.string.m_desc_temp_2));
		} else {
			t4.setText(getResources().getString(R.string.shinei)
					+ context.getString(R.string.m_desc_temp_3));
		}

		if (info.getCo2() == 0x7fff) {
			t2.setText("");
		} else if (info.getCo2() <= 600) {
			t2.setText(getResources().getString(R.string.co2)
					+ context.getString(R.string.m_desc_temp_1));
		} else if (info.getCo2() <= 1000) {
			t2.setText(getResources().getString(R.string.co2)
					+ context.getString(R.string.m_desc_temp_2));
		} else {
			t2.setText(getResources().getString(R.string.co2)
					+ context.getString(R.string.m_desc_temp_3));
		}

		if (info.getPm25() == 0x7fff) {
			t1.setText("");
		} else if (info.getPm25() <= 30) {
			t1.setText(getResources().getString(R.string.pm25)
					+ context.getString(R.string.m_desc_temp_1));
		} else if (info.getPm25() <= 75) {
			t1.setText(getResources().getString(R.string.pm25)
					+ context.getString(R.string.m_desc_temp_2));
		} else {
			t1.setText(getResources().getString(R.string.pm25)
					+ context.getString(R.string.m_desc_temp_3));
		}
	}

	/**
	 * Same temperature, CO2 and PM2.5 bands as updateDesc, with no prefix and no 0x7fff case.
	 * Humidity uses 50..70 for _1 and 45..80 for _2, so 75 gives _2 and 40 gives _3.
	 */
	private void updateDesc1(WorkStatusInfo info, TextView t1, TextView t2, TextView t3, TextView t4) {

		if (info.getTemp() >= 22 && info.getTemp() <= 28) {
			t4.setText(getResources().getString(R.string.wendu)
					+ context.getString(R.string.m_desc_temp_1));
		} else if (info.getTemp() >= 20 && info.getTemp() <= 30) {
			t4.setText(getResources().getString(R.string.wendu)
					+ context.getString(R.string.m_desc_temp_2));
		} else {
			t4.setText(getResources().getString(R.string.wendu)
					+ context.getString(R.string.m_desc_temp_3));
		}

		if (info.getShiDu() >= 50 && info.getShiDu() <= 70) {
			t3.setText(getResources().getString(R.string.shidu)
					+ context.getString(R.string.m_desc_temp_1));
		} else if (info.getShiDu() >= 45 && info.getShiDu() <= 80) {
			t3.setText(getResources().getString(R.string.shidu)
					+ context.getString(R.string.m_desc_temp_2));
		} else {
			t3.setText(getResources().getString(R.string.shidu)
					+ context.getString(R.string.m_desc_temp_3));
		}

		if (info.getCo2() <= 600) {
			t2.setText(getResources().getString(R.string.co2)
					+ context.getString(R.string.m_desc_temp_1));
		} else if (info.getCo2() <= 1000) {
			t2.setText(getResources().getString(R.string.co2)
					+ context.getString(R.string.m_desc_temp_2));
		} else {
			t2.setText(getResources().getString(R.string.co2)
					+ context.getString(R.string.m_desc_temp_3));
		}

		if (info.getPm25() <= 30) {
			t1.setText(getResources().getString(R.string.pm25)
					+ context.getString(R.string.m_desc_temp_1));
		} else if (info.getPm25() <= 75) {
			t1.setText(getResources().getString(R.string.pm25)
					+ context.getString(R.string.m_desc_temp_2));
		} else {
			t1.setText(getResources().getString(R.string.pm25)
					+ context.getString(R.string.m_desc_temp_3));
		}

	}

	/**
	 * 更新错误显示
	 * 
	 * @param info
	 * @param text
	 */
	private void updateError(WorkStatusInfo info, TextView text) {
		// Only one message is shown, in priority order: deviceError bit 4, then useError 0x100,
		// then 0x200. Example: useError 0x300 shows m_error_tip_2. With none set, the text is
		// cleared.
		if ((info.getDeviceError() & 4) != 0) {
			text.setText(R.string.m_error_tip_1);
		} else if ((info.getUseError() & 0x100) != 0) {
			text.setText(R.string.m_error_tip_2);
		} else if ((info.getUseError() & 0x200) != 0) {
			text.setText(R.string.m_error_tip_3);
		} else {
			text.setText("");
		}
	}

	/**
	 * 更新风速显示
	 * 
	 * @param info
	 * @param text
	 */
	private void updateFeng(WorkStatusInfo info, TextView text, SeekArc2 seek) {
		// Power 0 shows speed 10 at progress 0. Otherwise the speed is clamped: 0 or less gives
		// progress 0 and "10", 50 or more gives progress 40 and "50", and 35 gives progress 25 and
		// "35", the inverse of the listeners' progress + 10.
		if (info.getPower() == 0) {
			seek.setProgress(0);
			text.setText("10");
		} else {
			text.setText(info.getSpeed() + "");
			if (info.getSpeed() <= 0) {
				seek.setProgress(0);
				text.setText("10");
			} else if (info.getSpeed() >= 50) {
				seek.setProgress(40);
				text.setText("50");
			} else {
				seek.setProgress(info.getSpeed() - 10);
				text.setText(info.getSpeed() + "");
			}
		}
	}

	/**
	 * 按照型号显示，隐藏ui
	 */
	public void changeViewByType() {
		// Same panel choice as updateView but without reading status; any other pType leaves
		// visibility unchanged.
		if (MainLogic.getIns().getDeviceInfo() != null) {
			if (MainLogic.getIns().getDeviceInfo().getpType() == 0) {
				apRlayout.setVisibility(View.VISIBLE);
				xfRlayout.setVisibility(View.GONE);
			} else if (MainLogic.getIns().getDeviceInfo().getpType() == 1) {
				apRlayout.setVisibility(View.GONE);
				xfRlayout.setVisibility(View.VISIBLE);
			} else if (MainLogic.getIns().getDeviceInfo().getpType() == 2) {
				apRlayout.setVisibility(View.GONE);
				xfRlayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 显示更新时间
	 */
	private void showTime() {
		// The stored time is in seconds and is turned into milliseconds; 0 clears both labels.
		long time = MainLogic.getIns().getStatusUpdateTime() * 1000L;
		long cTime = System.currentTimeMillis();

		if (time == 0) {
			apUpdateTime.setText("");
			xfUpdateTime.setText("");
		} else {
			if (MainLogic.getIns().getDeviceInfo() != null) {
				// type 1 is pType 0 with an ordinary serial, type 2 is pType 0 with "XF" at
				// characters 4..5, type 3 is any other pType; with no device info neither label
				// changes.
				int type = 3;
				if (MainLogic.getIns().getDeviceInfo().getpType() == 0) {

					type = 1;
					String sn = MainLogic.getIns().getDeviceInfo().getSn();
					if (!StringUtil.isStringEmpty(sn) && sn.length() >= 6
							&& "XF".equals(sn.substring(4, 6))) {
						type = 2;
					}
				}
				if (type == 1) {
					// Age bands: over 2 h shows the formatted time, over 1 h tip_3, over 5 min
					// tip_2, over 2 min tip_1, else tip_0. Example: 90 minutes old gives
					// ml_text_tip_3.
					if (cTime - time > 2 * 3600 * 1000) {
						apUpdateTime.setText(String.format(context.getString(R.string.fabu),
								StringUtil.getTimeStrByLong(time)));
					} else if (cTime - time > 1 * 3600 * 1000) {
						apUpdateTime.setText(R.string.ml_text_tip_3);
					} else if (cTime - time > 5 * 60 * 1000) {
						apUpdateTime.setText(R.string.ml_text_tip_2);
					} else if (cTime - time > 2 * 60 * 1000) {
						apUpdateTime.setText(R.string.ml_text_tip_1);
					} else {
						apUpdateTime.setText(R.string.ml_text_tip_0);
					}
				} else if (type == 2) {

					// Same bands with the underscore-suffixed strings, still written to
					// apUpdateTime.
					if (cTime - time > 2 * 3600 * 1000) {
						apUpdateTime.setText(String.format(context.getString(R.string.fabu_),
								StringUtil.getTimeStrByLong(time)));
					} else if (cTime - time > 1 * 3600 * 1000) {
						apUpdateTime.setText(R.string.ml_text_tip_3_);
					} else if (cTime - time > 5 * 60 * 1000) {
						apUpdateTime.setText(R.string.ml_text_tip_2_);
					} else if (cTime - time > 2 * 60 * 1000) {
						apUpdateTime.setText(R.string.ml_text_tip_1_);
					} else {
						apUpdateTime.setText(R.string.ml_text_tip_0_);
					}
				} else {
					// Types other than 0 write to xfUpdateTime instead.
					if (cTime - time > 2 * 3600 * 1000) {
						xfUpdateTime.setText(String.format(context.getString(R.string.fabu),
								StringUtil.getTimeStrByLong(time)));
					} else if (cTime - time > 1 * 3600 * 1000) {
						xfUpdateTime.setText(R.string.ml_text_tip_3);
					} else if (cTime - time > 5 * 60 * 1000) {
						xfUpdateTime.setText(R.string.ml_text_tip_2);
					} else if (cTime - time > 2 * 60 * 1000) {
						xfUpdateTime.setText(R.string.ml_text_tip_1);
					} else {
						xfUpdateTime.setText(R.string.ml_text_tip_0);
					}
				}
			}
		}
	}

	/**
	 * Only text is reset; arcs, icons and panel visibility are untouched. "10" matches the arcs'
	 * lowest speed.
	 */
	public void initView() {
		// 未获取到数据
		xfValue1.setText("--");
		xfValue2.setText("--");
		xfValue3.setText("--");
		xfValue4.setText("--");

		textValue1.setText("--");
		textValue2.setText("--");
		textValue3.setText("--");
		textValue4.setText("--");

		textDesc1.setText(R.string.pm25);
		textDesc2.setText(R.string.co2);
		textDesc3.setText(R.string.shidu);
		textDesc4.setText(R.string.wendu);

		xfTextDesc1.setText(R.string.pm25);
		xfTextDesc2.setText(R.string.co2);
		xfTextDesc3.setText(R.string.shiwai);
		xfTextDesc4.setText(R.string.shinei);

		xfSeekValue.setText("10");
		seekValue.setText("10");
	}

	/**
	 * 处理返回事件, false 代表消耗掉事件， true代表不理
	 * 
	 * @return
	 */
	public boolean doBack() {
		// Returns false after closing the sheet so the back press is consumed, true when there was
		// nothing to close.
		if (xfModeRlayout.getVisibility() == View.VISIBLE) {
			MyAnimationUtil.animationBottomOut(xfModeRlayout, 200,
					(int) getResources().getDimension(R.dimen.xf_bottom_mode_h));
			xfGrayView.setVisibility(View.GONE);
			return false;
		} else {
			return true;
		}
	}
}
