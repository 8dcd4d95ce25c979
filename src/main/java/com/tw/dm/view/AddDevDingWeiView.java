/*
 * Drives the location step of adding a device. At construction it loads the province and city
 * lists, and lets the user pick a province and then a city on one reused wheel. The chosen place
 * is stored in ConfigApp. Wheel choices live in tempProvince and tempCity and only become
 * mProvince and mCity when the OK button runs saveEdit. The panels are stacked, with rlayout3 for
 * manual entry and rlayout4 as the picker sheet over it, and doBack closes the topmost visible one
 * first. Other steps are reached by posting numbered messages to the host, so the context must be
 * a BaseActivity.
 */
package com.tw.dm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tw.dm.BaseActivity;
import com.tw.dm.R;
import com.tw.dm.bean.ProvinceCityInfo;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.network.ConnectManager;
import com.tw.dm.numberpicker.CustomNumberPicker;
import com.tw.dm.numberpicker.NumberPicker;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.util.XmlParseUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddDevDingWeiView extends BaseRelativeLayout implements View.OnClickListener{
	
	private Context context;
	private TextView r1Text2, r1Text2_1, dwR2Text2, dwR2Text3, backText, okText, r3TextValue;
	private BaseRelativeLayout rlayout2, rlayout3, rlayout4;
	/**
	 * Starts at -2 and only changes through setDwStatus; this class stores it for callers and
	 * reads it nowhere else.
	 */
	private int dwStatus = -2;
	private EditText addrEdit;
	private CustomNumberPicker picker1;
	private LinearLayout picker2Container;
	/**
	 * True while the wheel lists provinces, false while it lists the cities of tempProvince; the
	 * right picker button flips it and dw_r3_sel_area sets it back.
	 */
	private boolean isProvince = true;
	private TextView nextBtn;
	private String[] pArr;
	private List<ProvinceCityInfo> provinces = new ArrayList<ProvinceCityInfo>();
	/**
	 * The temp pair holds the in-progress wheel choice; the m pair holds the last committed one,
	 * written by saveEdit.
	 */
	private String mProvince, tempProvince, mCity, tempCity;
	/**
	 * Maps a province name to its city names in the parsed order; keyed by name, so a repeated
	 * province name keeps only the last list.
	 */
	private Map<String, String[]> cityMap = new HashMap<String, String[]>();
	/**
	 * Set by the locate-now button and not cleared anywhere here; once true, the outermost back
	 * also posts message 99.
	 */
	private boolean isFromLocationing;
	
	public AddDevDingWeiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.add_device_dingwei_layout, this);
        initData();
        initComp();
    }
	
	/**
	 * Matches each city to its province by pId in a nested scan, one comparison per province and
	 * city pair, and fills pArr and cityMap. Requires at least one province whose first entry has
	 * at least one city, because pArr[0] and arr[0] are read without checks.
	 */
	private void initData(){
		provinces.addAll(XmlParseUtil.parseProvince(getContext()));
		pArr = new String[provinces.size()];
		List<ProvinceCityInfo> citys = new ArrayList<ProvinceCityInfo>();
		citys.addAll(XmlParseUtil.parseCity(getContext()));
		
		int csize = citys.size();
		int psize = provinces.size();
		for(int i=0; i<psize; i++){
			ProvinceCityInfo info = provinces.get(i);
			pArr[i] = info.getProvince();
			
			List<ProvinceCityInfo> list = new ArrayList<ProvinceCityInfo>();
			for(int j=0; j<csize; j++){
				if(info.getpId().equals(citys.get(j).getpId())){
					list.add(citys.get(j));
				}
			}
			
			int arrSize = list.size();
			String[] cArr = new String[arrSize];
			for(int k=0; k<arrSize; k++){
				cArr[k] = list.get(k).getCity();
			}
			
			cityMap.put(info.getProvince(), cArr);
		}
		// The default committed choice is the first province and its first city.
		mProvince = pArr[0];
		String[] arr = cityMap.get(mProvince);
		mCity = arr[0];
	}
	
	private void initComp(){
		backText = (TextView) findViewById(R.id.dw_back_id);
		okText = (TextView) findViewById(R.id.dw_ok_id);
		backText.setOnClickListener(this);
		okText.setOnClickListener(this);
		r1Text2 = (TextView) findViewById(R.id.dw_r1_text2);
		r1Text2_1 = (TextView) findViewById(R.id.dw_r1_text2_1);
		r1Text2_1.setOnClickListener(this);
		findViewById(R.id.dw_r1_btn).setOnClickListener(this);
		
		rlayout2 = (BaseRelativeLayout) findViewById(R.id.dw_rlayout_2);
		dwR2Text2 = (TextView) findViewById(R.id.dw_r2_text2);
		dwR2Text3 = (TextView) findViewById(R.id.dw_r2_text3);
		rlayout2.setOnClickListener(this);
		findViewById(R.id.dw_r2_btn_1).setOnClickListener(this);
		findViewById(R.id.dw_r2_btn_2).setOnClickListener(this);
		
		rlayout3 = (BaseRelativeLayout) findViewById(R.id.dw_rlayout_3);
		r3TextValue = (TextView) findViewById(R.id.dw_r3_text1_value);
		addrEdit = (EditText) findViewById(R.id.dw_r3_edit);
		findViewById(R.id.dw_r3_sel_area).setOnClickListener(this);
		rlayout3.setOnClickListener(this);
		
		picker2Container = (LinearLayout) findViewById(R.id.picker_id_2_container);
		rlayout4 = (BaseRelativeLayout) findViewById(R.id.dw_rlayout_4);
		nextBtn = (TextView) findViewById(R.id.picker_right_btn);
		findViewById(R.id.picker_left_btn).setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		rlayout4.setOnClickListener(this);
		initNumberPicker();
	}
	
	/**
	 * Clears the typed address and the pending choice; with empty temp values, indexOf returns -1
	 * unless some entry is empty, so the wheel opens at index 0.
	 */
	private void resetView(){
		addrEdit.setText("");
		tempCity = "";
		tempProvince = "";
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.dw_back_id:
			doBack();
			break;
		case R.id.dw_ok_id:
			saveEdit();
			break;
		// This text is shown after a timeout; tapping it posts message 99 and restores the waiting
		// text.
		case R.id.dw_r1_text2_1:
			((BaseActivity)context).sendHandlerMessage(99, null);
			r1Text2.setVisibility(View.VISIBLE);
			r1Text2_1.setVisibility(View.GONE);
			
			break;
		case R.id.dw_r1_btn://立即定位
			isFromLocationing = true;
			resetView();
			okText.setVisibility(View.VISIBLE);
			rlayout3.setVisibility(View.VISIBLE);
			rlayout3.mRightIn();
			break;
			
			
		case R.id.dw_r2_btn_1:
			resetView();
			okText.setVisibility(View.VISIBLE);
			rlayout3.setVisibility(View.VISIBLE);
			rlayout3.mRightIn();
			break;
		case R.id.dw_r2_btn_2:
			// Only a connected Wi-Fi network whose SSID lacks "DM_" is accepted; that SSID is
			// saved in ConnectManager, where the hand-configuration view later reads it.
			if(!DeviceUtil.isNetworkConnected() || !DeviceUtil.isWifi() || DeviceUtil.getSsid(context).contains("DM_") ){
				((BaseActivity)context).showMToast(getResources().getString(R.string.add_tip_12));
				return;
			}
			
			ConnectManager.getIns().setSsid(DeviceUtil.getSsid(context));
			((BaseActivity)context).sendHandlerMessage(102, null);
			break;
		case R.id.dw_rlayout_3:
			// Tapping the manual-entry panel outside its controls closes the picker sheet.
			rlayout4.mBottomOut(200);
			break;
			
			
		// Restarts at the province wheel on every tap, preselected to the pending province if it
		// is still set.
		case R.id.dw_r3_sel_area:
			rlayout4.mBottomIn(300);
			isProvince = true;
			initNumberPicker();
			nextBtn.setText(R.string.xiayibu);
			LayoutUtil.hideSoftInputBoard(context, addrEdit);
			break;
			
			
		case R.id.picker_left_btn:
			rlayout4.mBottomOut(100);
			break;
		case R.id.picker_right_btn:
			// Two-tap flow. The first tap fixes the province, taking the first entry if the wheel
			// was never moved, and rebuilds the wheel with its cities. The second tap fixes the
			// city the same way and writes the label. Example: province P with city P shows "P",
			// while province P with city C shows "PC".
			if(isProvince){
				if(StringUtil.isStringEmpty(tempProvince)){
					tempProvince = pArr[0];
				}
				isProvince = false;
				initNumberPicker();
				nextBtn.setText(R.string.wancheng);
			}else{
				if(StringUtil.isStringEmpty(tempCity)){
					tempCity = cityMap.get(tempProvince)[0];
				}
				
				if(tempProvince.equals(tempCity)){
					r3TextValue.setText(tempCity);
				}else{
					r3TextValue.setText(tempProvince + tempCity);
				}
				
				
				rlayout4.mBottomOut(300);
			}
			
			break;
		}
	}
	
	
	/**
	 * 定位成功
	 */
	public void dingWeiSuccess(){
		//如果没有显示手动填写,就切换为地图定位页面
		if(rlayout3.getVisibility() != View.VISIBLE ){
			// Reached only when manual entry is hidden, so a location result does not cover a
			// panel the user is filling in.
			rlayout2.mRightIn(400);
			
			dwR2Text2.setText(ConfigApp.getCurCity());
			dwR2Text3.setText(ConfigApp.getCurCityAddr());
		}
	}
	
	
	/**
	 * 初始化数量选择
	 */
	private void initNumberPicker(){
		// Builds a fresh picker on each call, so its displayed values and range match the list
		// chosen by isProvince.
		if(isProvince){
			picker1 = new CustomNumberPicker(context);
			picker2Container.removeAllViews();
			picker2Container.addView(picker1);
			
			picker1.setDisplayedValues(pArr);
			picker1.setMaxValue(pArr.length - 1);
			picker1.setMinValue(0);
			// The wheel opens at the pending province, so an untouched wheel keeps it.
			picker1.setValue(Math.max(0, Arrays.asList(pArr).indexOf(tempProvince)));
			picker1.setFocusable(false);
			picker1.setFocusableInTouchMode(true);
			picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// newVal indexes pArr directly because the range is 0 to length - 1.
					tempProvince = pArr[newVal];
				}
			});
			
		}else{
			picker1 = new CustomNumberPicker(context);
			picker2Container.removeAllViews();
			picker2Container.addView(picker1);
			
			picker1.setDisplayedValues(cityMap.get(tempProvince));
			picker1.setMaxValue(cityMap.get(tempProvince).length - 1);
			picker1.setMinValue(0);
			// Likewise at the pending city; a city of another province is dropped, so an untouched
			// wheel means its first entry.
			int city = Arrays.asList(cityMap.get(tempProvince)).indexOf(tempCity);
			if(city < 0){
				tempCity = "";
			}
			picker1.setValue(Math.max(0, city));
			picker1.setFocusable(false);
			picker1.setFocusableInTouchMode(true);
			picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
					// The index maps into the same array the wheel displays, since both come from
					// cityMap.get(tempProvince).
					tempCity = cityMap.get(tempProvince)[newVal];
				}
			});
		}
	}
	
	
	/**
	 * 定位超时
	 */
	public void dwTimeout(){
		// Shows the retry prompt; clicking dw_r1_text2_1 undoes this.
		r1Text2.setVisibility(View.INVISIBLE);
		r1Text2_1.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置定位事件状态
	 */
	public void setDwStatus(int dwStatus){
		this.dwStatus = dwStatus;
	}
	
	
	/**
	 * 获取定位事件状态
	 */
	public int getDwStatus(){
		return dwStatus;
	}
	
	
	/**
	 * Closes the topmost layer. That is the picker sheet if shown, else the manual-entry panel,
	 * which also hides OK and the keyboard and posts 99. Otherwise it leaves the step by posting
	 * 100, preceded by 99 if locate-now was used. Returns false on every path.
	 */
	public boolean doBack(){
		if(rlayout4.getVisibility() == View.VISIBLE){
			rlayout4.mBottomOut(300);
		}else if(rlayout3.getVisibility() == View.VISIBLE){
			okText.setVisibility(View.GONE);
			backText.setText(R.string.fanhui);
			rlayout3.mRightOut(200);
			LayoutUtil.hideSoftInputBoard(context, rlayout3);
			((BaseActivity)context).sendHandlerMessage(99, null);
		}else{
			if(isFromLocationing){
				((BaseActivity)context).sendHandlerMessage(99, null);
			}
			((BaseActivity)context).sendHandlerMessage(100, null);
		}
		
		return false;
	}
	
	
	private void saveEdit(){
		// Both branches close manual entry the same way; only a filled area label or typed address
		// commits the pending choice.
		if(StringUtil.isStringEmpty(r3TextValue.getText().toString())
				&& StringUtil.isStringEmpty(addrEdit.getText().toString())){
			okText.setVisibility(View.GONE);
			rlayout2.setVisibility(View.VISIBLE);
			rlayout3.setVisibility(View.GONE);
			LayoutUtil.hideSoftInputBoard(context, addrEdit);
		}else{
			okText.setVisibility(View.GONE);
			rlayout2.setVisibility(View.VISIBLE);
			rlayout3.setVisibility(View.GONE);
			LayoutUtil.hideSoftInputBoard(context, addrEdit);
			
			// mCity can be empty here when the user typed an address but never picked an area,
			// which takes the else branch below.
			mProvince = tempProvince;
			mCity = tempCity;
			
			if(!StringUtil.isStringEmpty(mCity)){
				// The headline shows the city with every 市 character removed.
				dwR2Text2.setText(mCity.replace("市", ""));
				// When the city equals the province, the province name is shown once and stored as
				// empty.
				if(mCity.equals(mProvince)){
					dwR2Text3.setText(mProvince + addrEdit.getText().toString());
					ConfigApp.setCurProvince("");
				}else{
					dwR2Text3.setText(mProvince + mCity + addrEdit.getText().toString());
					ConfigApp.setCurProvince(mProvince);
				}
				
				ConfigApp.setCurCity(mCity);
				// Coordinates are zeroed because a hand-entered place carries none; the
				// mark-creation request later sends these zeros.
				ConfigApp.setCurLong(0.0);
				ConfigApp.setCurLat(0.0);
				ConfigApp.setCurCityAddr(addrEdit.getText().toString());
			}else{
				ConfigApp.setCurProvince("");
				ConfigApp.setCurCity("");
				ConfigApp.setCurLong(0.0);
				ConfigApp.setCurLat(0.0);
				ConfigApp.setCurCityAddr(addrEdit.getText().toString());
				
				dwR2Text2.setText("");
				dwR2Text3.setText(addrEdit.getText().toString());
			}
		}
		
	}

}
