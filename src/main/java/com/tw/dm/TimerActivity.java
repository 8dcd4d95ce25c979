/*
 * Manages a screen of device timer rules and a separate delay setting, both held in the shared
 * MainLogic singleton. On start it requests the timer list and refreshes the list when handler
 * messages arrive. Tapping a row or the add button opens a slide-in edit panel that works on the
 * copy curTimerInfo: two switches, start and end times chosen in a bottom number-picker panel, and
 * seven weekday toggles packed into a repeat bitmask. Back navigation closes the topmost visible
 * layer first, writing the copy back when the edit panel closes. When the screen finally exits,
 * the whole list is serialized to JSON and sent, but only if isEidt was set. The ok button opens
 * and saves the delay panel, whose choices are written straight into the shared DelayInfo and sent
 * by saveYan.
 */
package com.tw.dm;

import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tw.dm.adapter.TimerAdapter;
import com.tw.dm.bean.DelayInfo;
import com.tw.dm.bean.TimerInfo;
import com.tw.dm.logic.DataHandle;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.module.DmModuleUtil;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.numberpicker.CustomNumberPicker;
import com.tw.dm.numberpicker.NumberPicker;
import com.tw.dm.util.JudgeDateUtil;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.MyAnimationUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.view.BaseRelativeLayout;
import com.tw.dm.widget.SwitchButton;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TimerActivity extends BaseActivity implements TimerAdapter.ViewCallbackListener{
	private Button addBtn;
	private ListView listView;
	private TimerAdapter mAdapter;
	private List<TimerInfo> list = new ArrayList<TimerInfo>();
	private BaseRelativeLayout rlayout2;
	private Button deleteBtn;
	/**
	 * curTimerInfo is the working copy shown in the edit panel; editTimerInfo is the list's own
	 * entry, changed only when saveEdit copies the working values back.
	 */
	private TimerInfo curTimerInfo,editTimerInfo;
	private SwitchButton s_btn_end,s_btn_start;
	private TextView startText,endText;
	/**
	 * Holds w1..w7 in order, so index 0..6 passed to updateDaySelect picks the matching weekday
	 * toggle.
	 */
	private List<TextView> views = new ArrayList<TextView>();
	private TextView w1,w2,w3,w4,w5,w6,w7;
	/**
	 * isEidt marks any change to the list and decides whether doBack sends it on exit; isEidt1
	 * marks a change inside the current edit panel; isAdd tells doBack to append rather than write
	 * back; isStartTime picks which time the picker result replaces.
	 */
	private boolean isEidt=false,isAdd,isStartTime,isEidt1;
	private TextView rBtn;
	private CustomNumberPicker picker1,picker2;
	private BaseRelativeLayout rlayout3;
	private View rlayout3View;
	private boolean isDelayEdit;
	private BaseRelativeLayout delayLayout;
	private TextView yText1,yText2,yText3,yText4,yText5,yText6,
	yText7,yText8;
	private ImageView yImg9;
	private SwitchButton ySlipBtn;
	private EditText yEditText;
	@Override
	public void init() {
		setContentView(R.layout.timer_layout);
		initData();
		initComp();
	}
	
	@Override
	public void baseHandleMessage(Message msg) {
		// Code 1116 only refreshes the list; 1126 also dismisses the progress dialog; 1127
		// dismisses it and refills the delay panel from DelayInfo.
		switch(msg.what){
		case 1116:
			updateView(1);
			break;
		case 1126:
			dismissProgress();
			updateView(1);
			break;
		case 1127:
			dismissProgress();
			updateView(2);
			break;
		}
	}
	
	private void initData(){
		// The list arrives asynchronously; the progress dialog stays up until a handler message
		// dismisses it.
		MRequestUtil.reqTimerList(this);
		showProgressDialog(null);
	}

	private void initComp() {
		rBtn = (TextView) findViewById(R.id.ok_id);
		rBtn.setOnClickListener(this);
		findViewById(R.id.back_id).setOnClickListener(this);
		addBtn = (Button)findViewById(R.id.add_btn);
		addBtn.setOnClickListener(this);
		listView = (ListView)findViewById(R.id.listview_id);
		mAdapter = new TimerAdapter(this);
		// The adapter starts on the shared list itself; updateView(1) later swaps in the local
		// copy list.
		mAdapter.setList(MainLogic.getIns().getTimerList());
		mAdapter.setListener(this);
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,
					int position, long arg3) {
				isAdd=false;
				rlayout2.mRightIn(400);
				rBtn.setVisibility(View.GONE);
				// The row's fields are copied into a fresh object, so the list entry keeps its old
				// values until the panel closes and saveEdit runs.
				editTimerInfo = mAdapter.getList().get(position);
				curTimerInfo = new TimerInfo();
				curTimerInfo.setOpen(editTimerInfo.getOpen());
				curTimerInfo.setOpen_time(editTimerInfo.getOpen_time());
				curTimerInfo.setClose(editTimerInfo.getClose());
				curTimerInfo.setClose_time(editTimerInfo.getClose_time());
				curTimerInfo.setId(editTimerInfo.getId());
				curTimerInfo.setDay(editTimerInfo.getDay());
				curTimerInfo.setUse(editTimerInfo.getUse());
				curTimerInfo.setRepeat(editTimerInfo.getRepeat());
				showEditView();
				deleteBtn.setVisibility(View.VISIBLE);
			}
		}); 
		// rlayout2 is assigned after the row listener is created; the listener reads it only on a
		// click, which comes after initComp has finished.
		rlayout2 = (BaseRelativeLayout)findViewById(R.id.t_layout2);
		deleteBtn = (Button)findViewById(R.id.delete_btn);
		deleteBtn.setOnClickListener(this);
		s_btn_end = (SwitchButton)findViewById(R.id.s_btn_end);
		s_btn_end.setOnCheckedChangeListener(new SwitchButton.MOnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked,boolean isClicked) {
				// Only user clicks count as edits; showEditView sets the switches with the second
				// flag false, which keeps loading a rule from marking it changed.
				if(isClicked){
					isEidt=true;
					isEidt1=true;
				}
			}
		});
		s_btn_start = (SwitchButton)findViewById(R.id.s_btn_start);
		s_btn_start.setOnCheckedChangeListener(new SwitchButton.MOnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked,boolean isClicked) {
				if(isClicked){
					isEidt=true;
					isEidt1=true;
				}
			}
		}); 
		startText = (TextView)findViewById(R.id.edit_start_text2);
		endText = (TextView)findViewById(R.id.edit_end_text2);
		w1 = (TextView)rlayout2.findViewById(R.id.alarm_edit_w1);
		w2 = (TextView)rlayout2.findViewById(R.id.alarm_edit_w2);
		w3 = (TextView)rlayout2.findViewById(R.id.alarm_edit_w3);
		w4 = (TextView)rlayout2.findViewById(R.id.alarm_edit_w4);
		w5 = (TextView)rlayout2.findViewById(R.id.alarm_edit_w5);
		w6 = (TextView)rlayout2.findViewById(R.id.alarm_edit_w6);
		w7 = (TextView)rlayout2.findViewById(R.id.alarm_edit_w7);
		views.add(w1);
		views.add(w2);
		views.add(w3);
		views.add(w4);
		views.add(w5);
		views.add(w6);
		views.add(w7);
		rlayout2.setOnClickListener(this);
		w1.setOnClickListener(this);
		w2.setOnClickListener(this);
		w3.setOnClickListener(this);
		w4.setOnClickListener(this);
		w5.setOnClickListener(this);
		w6.setOnClickListener(this);
		w7.setOnClickListener(this);
		findViewById(R.id.edit_start_layout).setOnClickListener(this);
		findViewById(R.id.edit_end_layout).setOnClickListener(this);
		rlayout3 = (BaseRelativeLayout)findViewById(R.id.timer_layout3);
		rlayout3View = rlayout3.findViewById(R.id.timer_layout3_view);
		picker1 = (CustomNumberPicker) findViewById(R.id.picker_id_1);
		picker2 = (CustomNumberPicker) findViewById(R.id.picker_id_2);
		findViewById(R.id.picker_left_btn).setOnClickListener(this);
		findViewById(R.id.picker_right_btn).setOnClickListener(this);
		rlayout3.setOnClickListener(this);
		delayLayout = (BaseRelativeLayout)findViewById(R.id.delay_rlayout);
		yText1 = (TextView)delayLayout.findViewById(R.id.y_text1);
		yText2 = (TextView)delayLayout.findViewById(R.id.y_text2);
		yText3 = (TextView)delayLayout.findViewById(R.id.y_text3);
		yText4 = (TextView)delayLayout.findViewById(R.id.y_text4);
		yText5 = (TextView)delayLayout.findViewById(R.id.y_text5);
		yText6 = (TextView)delayLayout.findViewById(R.id.y_text6);
		yText7 = (TextView)delayLayout.findViewById(R.id.y_text7);
		yText8 = (TextView)delayLayout.findViewById(R.id.y_text8);
		yImg9 = (ImageView)delayLayout.findViewById(R.id.y_img9);
		ySlipBtn = (SwitchButton)findViewById(R.id.s_btn_delay);
		ySlipBtn.setOnCheckedChangeListener(new SwitchButton.MOnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked, boolean isClicked) {
				// The new state goes straight into the shared DelayInfo and is sent only when
				// saveYan runs.
				if(isClicked){
					isDelayEdit=true;
					MainLogic.getIns().getDelayInfo().setUse(isChecked?1:0);
				}
			}
		});
		yEditText = (EditText)delayLayout.findViewById(R.id.y_edittext);
		yEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable editable) {
				// Typing a non-empty value selects the custom option: presets are cleared and
				// yImg9's tag becomes 1, which saveYan reads. Clearing the field leaves the
				// selection unchanged.
				if(!StringUtil.isStringEmpty(editable.toString())){
					isDelayEdit=true;
					resetYanImg();
					yImg9.setTag(1);
					yImg9.setImageResource(R.drawable.time_bt1);
				}
			}
		});
		delayLayout.setOnClickListener(this);
		yText1.setOnClickListener(this);
		yText2.setOnClickListener(this);
		yText3.setOnClickListener(this);
		yText4.setOnClickListener(this);
		yText5.setOnClickListener(this);
		yText6.setOnClickListener(this);
		yText7.setOnClickListener(this);
		yText8.setOnClickListener(this);
		yImg9.setOnClickListener(this);
		initNumberPicker();
	}
	
	private void initNumberPicker() {
		// Hours span 0..23 and minutes 0..59; each displayed-value array must have exactly max -
		// min + 1 entries, here 24 and 60.
		picker1.setMaxValue(23);
		picker1.setMinValue(0);
		picker1.setFocusable(false);
		picker1.setFocusableInTouchMode(true);
		picker2.setMaxValue(59);
		picker2.setMinValue(0);
		picker2.setFocusable(false);
		picker2.setFocusableInTouchMode(true);
		String[] arr1 = new String[24];
		for(int i=0; i < 24; i++){
			// Values below 10 are zero-padded, so 7 shows as "07" while getValue still returns 7.
			if(i < 10) arr1[i] = "0" + i;
			else
				arr1[i] = "" + i;
		}
		String[] arr2 = new String[60];
		for(int i=0; i < 60; i++){
			if(i < 10) arr2[i] = "0" + i;
			else
				arr2[i] = "" + i;
		}
		picker1.setDisplayedValues(arr1);
		picker2.setDisplayedValues(arr2);
		picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override public void onValueChange(NumberPicker picker, int oldVal,int newVal) {}
		});

		picker2.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			@Override public void onValueChange(NumberPicker picker, int oldVal,int newVal) {}
		});
	}
	
	private void updateView(int type) {
		if(type==1){
			// The shared list is locked while it is copied into the local list.
			synchronized(MainLogic.getIns().getTimerList()){
				if(MainLogic.getIns().getTimerList()!=null){
					list.clear();
					list.addAll(MainLogic.getIns().getTimerList());
					mAdapter.setList(list);
				}
				mAdapter.notifyDataSetChanged();
				// The add button is hidden once the list holds seven or more rules; for example
				// with 7 rules it disappears, and after a delete leaves 6 it returns.
				if(MainLogic.getIns().getTimerList().size()>=7){
					addBtn.setVisibility(View.GONE);
				}else{
					addBtn.setVisibility(View.VISIBLE);
				}
			}
		}else if(type==2){
			DelayInfo info = MainLogic.getIns().getDelayInfo();
			if(info!=null){
				resetYanImg();
				yEditText.setText("");
				// The presets 5, 10, 30, 60, 90 and 120 map to yText1..yText6; any other value,
				// including 0, marks the custom option and shows the number in the edit field.
				if(info.getTime()==5){
					yText1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
				}else if(info.getTime()==10){
					yText2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
				}else if(info.getTime()==30){
					yText3.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
				}else if(info.getTime()==60){
					yText4.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
				}else if(info.getTime()==90){
					yText5.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
				}else if(info.getTime()==120){
					yText6.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
				}else{
					yImg9.setTag(1);
					yImg9.setImageResource(R.drawable.time_bt1);
					yEditText.setText(String.valueOf(info.getTime()));
				}
				// on == 1 marks yText7 and unmarks yText8; any other value does the reverse.
				if(info.getOn()==1){
					yText7.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
					yText8.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
				}else{
					yText7.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
					yText8.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
				}
				if(info.getUse()==1){
					ySlipBtn.setChecked(true,false);
				}else{
					ySlipBtn.setChecked(false,false);
				}
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_id:
			doBack();
			break;
		case R.id.picker_left_btn:
			bottomOut();
			break;
		case R.id.picker_right_btn:
			bottomOut();
			isEidt1=true;
			isEidt=true;
			if(isStartTime){
				// The string is built from the raw picker values, so 7 and 5 give "7:5" before
				// JudgeDateUtil.getTheTime converts it for storage.
				curTimerInfo.setOpen_time(JudgeDateUtil.getTheTime(picker1.getValue()+":"+picker2.getValue()));
				startText.setText(StringUtil.getTimeStr(curTimerInfo.getOpen_time()));
			}else{
				curTimerInfo.setClose_time(JudgeDateUtil.getTheTime(picker1.getValue()+":"+picker2.getValue()));
				endText.setText(StringUtil.getTimeStr(curTimerInfo.getClose_time()));
			}
			break;
		case R.id.edit_start_layout:
			isStartTime = true;
			bottomIn();
			// Loads the pickers from the stored start time, so the panel opens on the current
			// value.
			picker1.setValue(StringUtil.getHourStr(curTimerInfo.getOpen_time()));
			picker2.setValue(StringUtil.getMinutesStr(curTimerInfo.getOpen_time()));
			break;
		case R.id.edit_end_layout:
			isStartTime = false;
			bottomIn();
			picker1.setValue(StringUtil.getHourStr(curTimerInfo.getClose_time()));
			picker2.setValue(StringUtil.getMinutesStr(curTimerInfo.getClose_time()));
			break;
		case R.id.alarm_edit_w1:
			updateDaySelect(0);
			break;
		case R.id.alarm_edit_w2:
			updateDaySelect(1);
			break;
		case R.id.alarm_edit_w3:
			updateDaySelect(2);
			break;
		case R.id.alarm_edit_w4:
			updateDaySelect(3);
			break;
		case R.id.alarm_edit_w5:
			updateDaySelect(4);
			break;
		case R.id.alarm_edit_w6:
			updateDaySelect(5);
			break;
		case R.id.alarm_edit_w7:
			updateDaySelect(6);
			break;
		case R.id.delete_btn:
			isEidt=true;
			// The delete bypasses doBack, so curTimerInfo is never written back or appended;
			// isEidt ensures the shortened list is sent on exit.
			DataHandle.timerDelete(editTimerInfo);	
			updateView(1);
			rlayout2.mRightOut(200);
			rBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.ok_id:
			// The ok button toggles the delay panel: when it is showing, the settings are sent and
			// the panel closes; otherwise it opens and asks the device for current values.
			if(delayLayout.getVisibility()==View.VISIBLE){
				saveYan();
				// The panel closes even when saveYan only shows its toast and sends nothing.
				delayLayout.mRightOut(200);
				rBtn.setText(R.string.yanshi);
			}else{
				delayLayout.setVisibility(View.VISIBLE);
				delayLayout.mRightIn(200);
				rBtn.setText(R.string.queding);
				MRequestUtil.reqGetDelay(TimerActivity.this);
				showProgressDialog(null);
			}
			break;
		case R.id.add_btn:
			isAdd=true;
			rlayout2.mRightIn(400);
			rBtn.setVisibility(View.GONE);
			curTimerInfo = new TimerInfo();
			// The new rule gets its id from DataHandle before editing starts; the delete button is
			// hidden because the rule is not in the list yet.
			DataHandle.timerSetId(curTimerInfo);
			showEditView();
			deleteBtn.setVisibility(View.GONE);
			break;
		case R.id.y_text1:
			resetYanImg();
			yText1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			// Each preset clears all other marks, marks itself and writes its value into the
			// shared DelayInfo right away.
			MainLogic.getIns().getDelayInfo().setTime(5);
			isDelayEdit=true;
			break;
		case R.id.y_text3:
			resetYanImg();
			yText3.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			MainLogic.getIns().getDelayInfo().setTime(30);
			isDelayEdit=true;
			break;
		case R.id.y_text5:
			resetYanImg();
			yText5.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			MainLogic.getIns().getDelayInfo().setTime(90);
			isDelayEdit=true;
			break;
		case R.id.y_text2:
			resetYanImg();
			yText2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			MainLogic.getIns().getDelayInfo().setTime(10);
			isDelayEdit=true;
			break;
		case R.id.y_text4:
			resetYanImg();
			yText4.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			MainLogic.getIns().getDelayInfo().setTime(60);
			isDelayEdit=true;
			break;
		case R.id.y_text6:
			resetYanImg();
			yText6.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			MainLogic.getIns().getDelayInfo().setTime(120);
			isDelayEdit=true;
			break;
		// Selecting the custom option sets no time here; saveYan reads it from the edit field
		// because the tag is 1.
		case R.id.y_img9:
			isDelayEdit=true;
			resetYanImg();
			yImg9.setImageResource(R.drawable.time_bt1);
			yImg9.setTag(1);
			break;
		case R.id.y_text7:
			// yText7 and yText8 act as a two-way choice, stored as on = 1 or 0 in DelayInfo.
			MainLogic.getIns().getDelayInfo().setOn(1);
			isDelayEdit=true;
			yText7.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			yText8.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
			break;
		case R.id.y_text8:
			MainLogic.getIns().getDelayInfo().setOn(0);
			isDelayEdit=true;
			yText7.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
			yText8.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			break;
		}
	}

	private void showEditView() {
		if(curTimerInfo!=null){
			// isEidt1 is reset, so opening the add panel and backing out without touching anything
			// does not append an empty rule.
			isEidt1 = false;
			startText.setText(StringUtil.getTimeStr(curTimerInfo.getOpen_time()));
			endText.setText(StringUtil.getTimeStr(curTimerInfo.getClose_time()));
			s_btn_start.setChecked(curTimerInfo.getOpen()==1,false);
			s_btn_end.setChecked(curTimerInfo.getClose()==1,false);
			// Rebuilds the weekday toggles from curTimerInfo's repeat bits.
			resetSelImgTag();
		}
	}

	@Override
	public void onBackPressed() {
		doBack();
	}

	private void doBack() {
		// Layers close from the top down: picker panel, then delay panel, then edit panel; only
		// when none is visible does the screen save and exit.
		if(rlayout3.getVisibility()==View.VISIBLE){
			bottomOut();
		}else if(delayLayout.getVisibility()==View.VISIBLE){
			LayoutUtil.hideSoftInputBoard(this, delayLayout);
			delayLayout.mRightOut(200);
			rBtn.setText(R.string.yanshi);
		}else if(rlayout2.getVisibility()==View.VISIBLE){
			rlayout2.mRightOut(200);
			rBtn.setVisibility(View.VISIBLE);
			// Switch states become open and close as 1 or 0; use is 1 when either switch is on, so
			// both off gives use 0.
			curTimerInfo.setOpen(s_btn_start.isChecked()?1:0);
			curTimerInfo.setClose(s_btn_end.isChecked()?1:0);
			if(s_btn_start.isChecked()||s_btn_end.isChecked()){
				curTimerInfo.setUse(1);
			}else{
				curTimerInfo.setUse(0);
			}
			// The weekday tags must be folded into repeat before the copy is appended or written
			// back, or the day changes would be lost.
			saveRepeat();
			if(isAdd){
				// A new rule joins the shared list only if something in the panel was changed.
				if(isEidt1){
					MainLogic.getIns().getTimerList().add(curTimerInfo);
				}
			}else{
				saveEdit();
			}
			updateView(1);
		}else{
			if(isEidt){
				saveTimers();
			}
			ActExit();
		}
	}
	
	@Override
	public void clearData() {
		MainLogic.getIns().getTimerList().clear();
	}

	/**保存编辑结果*/
	private void saveEdit() {
		// Every field of the working copy is written onto the list entry, so the adapter shows the
		// new values after updateView(1).
		editTimerInfo.setId(curTimerInfo.getId());
		editTimerInfo.setOpen(curTimerInfo.getOpen());
		editTimerInfo.setOpen_time(curTimerInfo.getOpen_time());
		editTimerInfo.setClose(curTimerInfo.getClose());
		editTimerInfo.setClose_time(curTimerInfo.getClose_time());
		editTimerInfo.setUse(curTimerInfo.getUse());
		editTimerInfo.setDay(curTimerInfo.getDay());
		editTimerInfo.setRepeat(curTimerInfo.getRepeat());
	}

	/** 保存 */
	private void saveTimers(){
		// The payload is data.timer with the zone, rule_size and a rules array, alongside action,
		// resource_id and the device's protocol version; id and day are not sent.
		List<TimerInfo> timers = MainLogic.getIns().getTimerList();
		if(timers!=null){
			JSONObject json = new JSONObject();
			JSONArray rules = new JSONArray();
			try{
				json.put("action", 4);
				json.put("resource_id", 9100);
				json.put("version", MainLogic.getIns().getDeviceInfo().getProtocol());
				TimerInfo info;
				int size = timers.size();
				JSONObject timer = new JSONObject();
				timer.put("zone", StringUtil.getCurTimeZone());
				timer.put("rule_size", size);
				JSONObject data = new JSONObject();
				for(int i=0;i<size;i++){
					info = timers.get(i);
					JSONObject rule = new JSONObject();
					rule.put("use", info.getUse());
					rule.put("open", info.getOpen());
					rule.put("open_time", info.getOpen_time());
					rule.put("close", info.getClose());
					rule.put("close_time", info.getClose_time());
					rule.put("repeat", info.getRepeat());
					// Rules are put by index, so the array order matches the shared list order.
					rules.put(i, rule);
				}
				timer.put("rules", rules);
				data.put("timer", timer);
				json.put("data", data);
			}catch(Exception e){}
			MRequestUtil.reqSetTimer(json.toString(), this);
		}
	}
	
	private void updateDaySelect(int index) {
		isEidt1=true;
		isEidt = true;
		TextView text = views.get(index);
		// A non-null tag means the day is selected; each tap flips it and sets both edit flags.
		if(text.getTag()==null){
			text.setTag("1");
			text.setBackgroundResource(R.drawable.alarm_week_selected_bg);
			text.setTextColor(Color.WHITE);
		}else{
			text.setTag(null);
			text.setBackgroundResource(0);
			text.setTextColor(Color.BLACK);
		}
	}
	
	/**保存重复选项*/
	private void saveRepeat() {
		// The weekdays map to bits w1 = 1, w2 = 2, w3 = 4 up to w7 = 64; with repeat 0 and only w1
		// and w3 selected the result is 1 | 4 = 5, and bit 128 is left as it was.
		saveRepeat((byte)1,w1);
		saveRepeat((byte)2,w2);
		saveRepeat((byte)4,w3);
		saveRepeat((byte)8,w4);
		saveRepeat((byte)16,w5);
		saveRepeat((byte)32,w6);
		saveRepeat((byte)64,w7);
	}
	
	private void updateRepeatView(byte bit,TextView text,boolean isClick){
		if(isClick){
			if(text.getTag()!=null){
				text.setTag(null);
				text.setBackgroundResource(0);
			}else{
				text.setTag("1");
				text.setBackgroundResource(R.drawable.alarm_week_selected_bg);
			}
		}else{
			// DmModuleUtil.isRepeat decides from the stored mask; the resulting tag is what
			// saveRepeat later reads, so view and mask stay in step.
			if(DmModuleUtil.isRepeat((byte)curTimerInfo.getRepeat(), bit)){
				text.setTag("1");
				text.setBackgroundResource(R.drawable.alarm_week_selected_bg);
				text.setTextColor(Color.WHITE);
			}else{
				text.setTag(null);
				text.setBackgroundResource(0);
				text.setTextColor(Color.BLACK);
			}
		}
	}
	
	private void saveRepeat(byte bit,TextView text) {
		try{
			if(text.getTag()==null){
                // An untagged day clears its bit: repeat 0x05 with bit 4 gives 0x05 & ~0x04 =
                // 0x01; a tagged day sets it, so 0x01 with bit 2 gives 0x03.
                curTimerInfo.setRepeat((byte)(curTimerInfo.getRepeat()&0xff&(~bit)));
			}else{
                curTimerInfo.setRepeat((byte)(curTimerInfo.getRepeat()&0xff|bit));
			}
		}catch(Exception e){ LogUtil.e("saveRepeat() e:"+e.toString()); }
	}
	
	private void resetSelImgTag() {
		updateRepeatView((byte)1,w1,false);
		updateRepeatView((byte)2,w2,false);
		updateRepeatView((byte)4,w3,false);
		updateRepeatView((byte)8,w4,false);
		updateRepeatView((byte)16,w5,false);
		updateRepeatView((byte)32,w6,false);
		updateRepeatView((byte)64,w7,false);
	}
	
	@Override
	public void onEdited() {
		// Called by the adapter when a row is changed there, so the list is sent when the screen
		// exits.
		isEidt=true;
	}
	
	
	private void resetYanImg(){
		// Tag 0 marks the custom option as not chosen; the on/off pair yText7 and yText8 is not
		// touched here.
		yImg9.setTag(0);
		yImg9.setImageResource(R.drawable.time_bt2);
		yText1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
		yText2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
		yText3.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
		yText4.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
		yText5.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
		yText6.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
	}
	
	/**
	 * Fills the delay panel the same way as updateView(2): clears all marks, marks the preset
	 * matching the stored time or the custom option, then sets the on/off pair and the switch
	 * without counting it as a click.
	 */
	public void showYanView() {
		DelayInfo info = MainLogic.getIns().getDelayInfo();
		if(info!=null){
			resetYanImg();
			yEditText.setText("");
			if(info.getTime()==5){
				yText1.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			}else if(info.getTime()==10){
				yText2.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			}else if(info.getTime()==30){
				yText3.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			}else if(info.getTime()==60){
				yText4.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			}else if(info.getTime()==90){
				yText5.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			}else if(info.getTime()==120){
				yText6.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			}else{
				yImg9.setTag(1);
				yImg9.setImageResource(R.drawable.time_bt1);
				yEditText.setText(String.valueOf(info.getTime()));
			}
			if(info.getOn()==1){
				yText7.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
				yText8.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
			}else{
				yText7.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt2), null, null, null);
				yText8.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.time_bt1), null, null, null);
			}
			if(info.getUse()==1){
				ySlipBtn.setChecked(true,false);
			}else{
				ySlipBtn.setChecked(false,false);
			}
		}
	}
	
	// 点击完成，延时保存
	private void saveYan() {
		DelayInfo info = MainLogic.getIns().getDelayInfo();
		// The tag is set as the integer 1 or 0 elsewhere; when it is 1 the time comes from the
		// edit field, and an empty field gives 0.
		if(Integer.valueOf(String.valueOf(yImg9.getTag()))==1){
			if(StringUtil.isStringEmpty(yEditText.getText().toString())){
				info.setTime( 0);
			}else{
				info.setTime( Integer.valueOf(yEditText.getText().toString()));
			}
		}
		// A delay that is switched on with time 0 only shows a toast asking for a delay time and
		// sends nothing; otherwise on, use and time are sent.
		if(info.getTime()==0&&info.getUse()==1){
			showMToast("请设置延时时间");
		}else{
			LayoutUtil.hideSoftInputBoard(this, yEditText);
			MRequestUtil.reqSetDelay(info.getOn(), info.getUse(), info.getTime(), this);
		}
	}
	
	private void bottomIn(){
		 // The picker panel slides up over 300 ms, with a third of the screen height passed to the
		 // animation; the inner view appears only when the animation ends.
		 int h = AppApplication.getIns().getScreen_h()/3;
		 rlayout3.setVisibility(View.VISIBLE);
		 MyAnimationUtil.animationBottomIn(rlayout3, 300, new Animation.AnimationListener() {
			
			@Override public void onAnimationStart(Animation animation) {}
			@Override public void onAnimationRepeat(Animation animation) {}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				rlayout3View.setVisibility(View.VISIBLE);
			}
		}, h);
	}
	
	private void bottomOut(){
		// The inner view is hidden first, then the panel animates out over 150 ms with half the
		// screen height passed to the animation.
		int h = AppApplication.getIns().getScreen_h()/2;
		rlayout3.setVisibility(View.VISIBLE);
		rlayout3View.setVisibility(View.GONE);
		MyAnimationUtil.animationBottomOut(rlayout3, 150, h);
	}
	
}
