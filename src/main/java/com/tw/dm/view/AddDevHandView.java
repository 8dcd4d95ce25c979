/*
 * Drives the manual network-configuration step. It first checks that the phone is on a usable
 * Wi-Fi network and asks the server to create a mark carrying the saved location. It then sends
 * the Wi-Fi password through ConnectManager.easyLink while a 36-second countdown runs. The context
 * must be both a BaseActivity, which receives numbered messages, and an MCallback, passed to the
 * server and link requests. updateView applies numbered UI states, connecting and count are shared
 * between the countdown thread and the UI, and destroy ends an attempt.
 */
package com.tw.dm.view;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.dm.BaseActivity;
import com.tw.dm.R;
import com.tw.dm.bean.LocationInfo;
import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.network.ConnectManager;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.LogUtil;
import com.tw.dm.widget.MToastUtils2;

import org.json.JSONObject;

public class AddDevHandView extends BaseRelativeLayout implements View.OnClickListener{
	
	private LocationInfo curLocationInfo = new LocationInfo();
	private Context context;
	private TextView hcR2Text2, hcR2Text3, hcR1Text3, backText, title;
	private Button nextBtn, connectBtn, pwdBtn;
	private RelativeLayout hcRlayout1, hcRlayout2, hc_r2_rlayout1;
	private EditText pwdEdit;
	/**
	 * True from the connect tap until the countdown reaches zero or destroy runs; while set, back
	 * and connect only toast the remaining seconds.
	 */
	private boolean connecting;
	private ImageView hcR2Img2, hcR2Img3;
	private MToastUtils2 mToastUtils;
	/**
	 * Seconds left in the attempt; set to 36 and decremented once a second by myRun.
	 */
	private int count;
	
	public AddDevHandView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.add_device_hand_layout, this);
        initComp();
    }
	
	private void initComp(){
		title = (TextView) findViewById(R.id.hc_title);
		backText = (TextView) findViewById(R.id.hc_back_id);
		backText.setOnClickListener(this);
		
		hcRlayout1 = (RelativeLayout) findViewById(R.id.hc_rlayout_1);
		hcR1Text3 = (TextView) findViewById(R.id.hc_r1_text3);
		nextBtn = (Button) findViewById(R.id.hc_r1_btn2);
		hcRlayout1.setOnClickListener(this);
		nextBtn.setOnClickListener(this);
		
		hcRlayout2 = (RelativeLayout) findViewById(R.id.hc_rlayout_2);
		hc_r2_rlayout1 = (RelativeLayout) findViewById(R.id.hc_r2_rlayout1);
		hcR2Text2 = (TextView) findViewById(R.id.hc_r2_text2);
		hcR2Text3 = (TextView) findViewById(R.id.hc_r2_text3);
		pwdEdit = (EditText) findViewById(R.id.hc_r2_edit);
		connectBtn = (Button) findViewById(R.id.hc_r2_btn1);
		pwdBtn = (Button) findViewById(R.id.hc_r2_btn2);
		hcR2Img2 = (ImageView) findViewById(R.id.hc_r2_img2);
		hcR2Img3 = (ImageView) findViewById(R.id.hc_r2_img3);
		hcRlayout2.setOnClickListener(this);
		connectBtn.setOnClickListener(this);
		pwdBtn.setOnClickListener(this);
		findViewById(R.id.hc_r2_edit_view).setOnClickListener(this);
		
		mToastUtils = new MToastUtils2(context);
	}
	
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.hc_back_id:
			doBack();
			break;
		case R.id.hc_r1_btn2:
			// Same Wi-Fi test as updateByWifi; on failure the toast names the SSID that
			// ConnectManager holds.
			if(!DeviceUtil.isNetworkConnected() || !DeviceUtil.isWifi() || DeviceUtil.getSsid(context).contains("DM_")){
				((BaseActivity)context).showMToast(getResources().getString(R.string.add_tip_15) + " " + ConnectManager.getIns().getSsid());
				return;
			}
			markCreate();
			break;
		case R.id.hc_rlayout_2:
			LayoutUtil.hideSoftInputBoard(context, pwdEdit);
			break;
		case R.id.hc_r2_btn2:
			// The button's own label decides the mode. When it reads "abc" the field switches to
			// hidden input and the label changes; any other label switches to visible input.
			if("abc".equals(pwdBtn.getText().toString())){
				pwdBtn.setText(R.string.pwd_dian);
				pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				
			}else{
				pwdBtn.setText(R.string.pwd_abc);
				pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD); 
			}
			/*
			 * setInputType 实现input方法的切换  
			 */  
			pwdEdit.setSelection(pwdEdit.getText().toString().length());
			break;
		case R.id.hc_r2_btn1:
			if(connecting){
				mToastUtils.toast(count + "");
			}else{
				
				// The Wi-Fi test is repeated at connect time, not only on the first page.
				if(!DeviceUtil.isNetworkConnected() || !DeviceUtil.isWifi() || DeviceUtil.getSsid(context).contains("DM_")){
					((BaseActivity)context).showMToast(getResources().getString(R.string.add_tip_15) + " " + ConnectManager.getIns().getSsid());
					return;
				}
				
				
				((BaseActivity)context).sendHandlerMessage(105, 1);
				
				// connecting is set before myRun starts so the thread's loop condition already
				// holds; a count of 36 gives 36 ticks, from 35 down to 0.
				connecting = true;
				count = 36;
				myRun();
				ConnectManager.getIns().easyLink(ConnectManager.getIns().getSsid(), pwdEdit.getText().toString(), ConnectManager.getIns().getMark(), (MCallback)context);
			}
			
			break;
		}
	}
	
	/**
	 * With usable Wi-Fi, shows the SSID stored in ConnectManager and enables both buttons.
	 * Otherwise it shows the phone's current SSID and greys them, leaving the connect button alone
	 * during an attempt.
	 */
	public void updateByWifi(){
		if(DeviceUtil.isNetworkConnected() && DeviceUtil.isWifi() && !DeviceUtil.getSsid(context).contains("DM_")){ //表示wifi连接
			hcR1Text3.setText(ConnectManager.getIns().getSsid());
			
			nextBtn.setBackgroundResource(R.drawable.add_btn_lan);
			connectBtn.setBackgroundResource(R.drawable.add_btn_lan);
			
			hcR2Text2.setText("4、" + getResources().getString(R.string.qingshuru) + ConnectManager.getIns().getSsid() + getResources().getString(R.string.demima));
		}else{
			hcR1Text3.setText(DeviceUtil.getSsid(context));
			
			nextBtn.setBackgroundResource(R.drawable.add_btn_hui);
			if(!connecting){
				connectBtn.setBackgroundResource(R.drawable.add_btn_hui);
			}
		}
	}
	
	/**
	 * State 1 starts an attempt, 2 is a tick, 3 resets after the countdown runs out, 4 shows the
	 * response code and 6 moves from the first page to the password page. State 5 and any other
	 * value change nothing.
	 */
	public void updateView(int type){
		switch(type){
		case 1:
			connectBtn.setText(getResources().getString(R.string.lianjiezhong) + "( " + count + " )");
			connectBtn.setBackgroundResource(R.drawable.add_ac_btn_img);
			hc_r2_rlayout1.setBackgroundResource(R.drawable.add_edit_bg_2);
			hcR2Img3.setImageResource(R.drawable.add_wifi_img_3);
			
			// This background replaces add_ac_btn_img set just above.
			connectBtn.setBackgroundResource(R.drawable.add_btn_hui_2_);
			connectBtn.setTextColor(Color.parseColor("#808080"));
			
			pwdEdit.setCursorVisible(false);
			findViewById(R.id.hc_r2_edit_view).setVisibility(View.VISIBLE);
			moving(); //启动扫尾灯
			break;
		case 2:
			connectBtn.setText(getResources().getString(R.string.lianjiezhong) + "( " + count + " )");
			// count is read as it is when this runs; ticking down from 35, the values 33, 30 … 0
			// trigger up to twelve queries, skipped once the mark is active.
			if(count % 3 == 0 && !ConnectManager.getIns().isMarkActive()){//每3秒检查一次mark状态
				MRequestUtil.reqMarkQuery((MCallback)context, ConnectManager.getIns().getMark());
			}
			
			break;
		case 3: //配置失败
			hcR2Text3.setText(R.string.connect_tip_1);
			connectBtn.setText(getResources().getString(R.string.lianjie));
			connectBtn.setBackgroundResource(R.drawable.add_btn_lan);
			connectBtn.setTextColor(Color.parseColor("#ffffff"));
			
			hc_r2_rlayout1.setBackgroundResource(R.drawable.add_edit_bg_1);
			pwdEdit.setCursorVisible(true);
			findViewById(R.id.hc_r2_edit_view).setVisibility(View.GONE);
			hcR2Img3.setImageResource(R.drawable.add_wifi_img_4);
			
			
			// Clears connecting and the link state and stops the sweeping animation.
			destroy();
			break;
			
		case 4: //error code
			handleErrorCode(hcR2Text3);
			break;
			
		case 5:
			
			break;
			
		case 6: //创建mark 成功
			hcRlayout1.setVisibility(View.GONE);
			hcRlayout2.setVisibility(View.VISIBLE);
			title.setText(R.string.shebeishouquan);
			hcR2Text2.setText("4、" + getResources().getString(R.string.qingshuru) + ConnectManager.getIns().getSsid() + getResources().getString(R.string.demima));
			
			break;
			
		}
	}
	
	/**
	 * Each loop sleeps a second, then, if still connecting, decrements count and posts tick 105/2.
	 * At zero it stops, and it posts 105/3 only if the password page is showing. Clearing
	 * connecting elsewhere ends the loop within a second without a further tick.
	 */
	private void myRun(){
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while(connecting){
						Thread.sleep(1000);
						if(connecting){
							count -- ;
							((BaseActivity)context).sendHandlerMessage(105, 2);
							
							if(count <= 0){
								connecting = false;
								
								if(hcRlayout2.getVisibility() == View.VISIBLE){
									((BaseActivity)context).sendHandlerMessage(105, 3);
								}
							}
						}
					}
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * 设备配网 创建mark 
	 */
	private void markCreate(){
		// The body holds time_zone, product_type and a location object built from what the
		// location step left in ConfigApp; after manual entry, lat and long are 0.0. If a put
		// throws, the request still goes out with the fields added so far.
		JSONObject json = new JSONObject();
		try {
			json.put("time_zone", DeviceUtil.getCurTimeZone());
			
			// 定位步骤保存的位置
			curLocationInfo.setProvince(ConfigApp.getCurProvince());
			curLocationInfo.setCity(ConfigApp.getCurCity());
			curLocationInfo.setStreet(ConfigApp.getCurCityAddr());
			curLocationInfo.setLat(ConfigApp.getCurLat());
			curLocationInfo.setLon(ConfigApp.getCurLong());
			
			JSONObject location = new JSONObject();
			location.put("province", curLocationInfo.getProvince());
			location.put("city", curLocationInfo.getCity());
			location.put("street", curLocationInfo.getStreet());
			location.put("lat", curLocationInfo.getLat());
			location.put("long", curLocationInfo.getLon());
			json.put("location", location);
			
			json.put("product_type", ConnectManager.getIns().getCurProductType());
		} catch (Exception e) {
			
		}
		
		LogUtil.d("reqMarkCreate() json=" + json.toString());
		MRequestUtil.reqMarkCreate((MCallback)context, json.toString());
	}
	
	
	/**
	 * 当前正在配网中,则关闭
	 * 重置部分状态
	 */
	public void destroy(){
		// The local flag is cleared first so the countdown thread stops ticking, then the
		// ConnectManager state is reset and the animation cleared.
		connecting = false;
		ConnectManager.getIns().setElConnecting(false);
		ConnectManager.getIns().close();
		hcR2Img2.clearAnimation();
	}
	
	
	private void moving(){
		hcR2Img2.setVisibility(View.VISIBLE);
		float yy1 = getResources().getDimension(R.dimen.add_dev_animation_y1);
		float yy2 = getResources().getDimension(R.dimen.add_dev_animation_y2);
		
		// Moves the image vertically from yy1 to yy2 and back. At 1500 ms per pass, 100 repeats
		// make 101 passes, about 151 s, well beyond the 36 s countdown, so destroy's
		// clearAnimation is what stops it.
		TranslateAnimation transFrom = new TranslateAnimation(Animation.ABSOLUTE, 0,
				Animation.ABSOLUTE,0 , Animation.ABSOLUTE, yy1 , Animation.ABSOLUTE, yy2);
		transFrom.setDuration(1500);
		transFrom.setFillAfter(true);
		transFrom.setRepeatMode(Animation.REVERSE);
		transFrom.setRepeatCount(100);
		hcR2Img2.startAnimation(transFrom);
		
	}
	
	public boolean doBack(){
		// Back is refused during an attempt; the toast shows the seconds left.
		if(connecting){
			mToastUtils.toast(count + "");
		}else{
			((BaseActivity)context).sendHandlerMessage(100, null);
		}
		
		return false;
	}
	
	private void handleErrorCode(TextView text){
		// Maps known response codes to messages; any other code leaves the text as it was.
		switch(ConnectManager.getIns().getResponseCode()){
		case 15:
			text.setText(R.string.add_dev_code_15);
			break;
		case 30:
			text.setText(R.string.add_dev_code_30);
			break;
		case 40:
			text.setText(R.string.add_dev_code_40);
			break;
		case 41:
			text.setText(R.string.add_dev_code_41);
			break;
		case 42:
			text.setText(R.string.add_dev_code_42);
			break;
		case 50:
			text.setText(R.string.add_dev_code_50);
			break;
		case 51:
			text.setText(R.string.add_dev_code_51);
			break;
		case 60:
			text.setText(R.string.add_dev_code_60);
			break;
		case 61:
			text.setText(R.string.add_dev_code_61);
			break;
		case 62:
			text.setText(R.string.add_dev_code_62);
			break;
		
		}
	}

}
