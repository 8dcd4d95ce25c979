/*
 * Screen for adding a device automatically. It shows the phone's current Wi-Fi SSID, lets the user
 * pick a remembered SSID from a list that slides in, and runs a 36-second connect countdown. The
 * countdown thread touches no views; it posts message 104 with 1, 2 or 3 to the hosting
 * BaseActivity, and these values match the types updateView handles. The connecting flag blocks
 * navigation and the buttons while a countdown runs. It is cleared when the count reaches zero or
 * when destroy is called. The context must be a BaseActivity, because it is cast to one for toasts
 * and messages.
 */
package com.tw.dm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tw.dm.BaseActivity;
import com.tw.dm.R;
import com.tw.dm.adapter.SsidAdapter;
import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.logic.DataHandle;
import com.tw.dm.network.ConnectManager;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AddDevAutoView extends BaseRelativeLayout implements View.OnClickListener {
	/**
	 * Counted in seconds, because the countdown thread sleeps 1000 ms per tick.
	 */
	public static final int COUNT_TIMEILLS = 36;// 36秒
	
	private TextView title;
	private TextView backText;
	private RelativeLayout kuangLayout;// 对话框
	private Context context;
	
	private BaseRelativeLayout acRlayout2;// 记住的wifi列表
	private ListView listView;// 手机保存的wifi
	private SsidAdapter ssidAdapter;// SSID的adapter
	private List<DeviceInfo> sList = new ArrayList<DeviceInfo>();// 保存的SSID的集合
	
	private TextView acText2;// 记住的wifi
	private Button acBtn1;// 认证按钮
	private Button acBtn2;// 连接按钮
	private ImageView acR1Img2;// 手机动画
	private ImageView acR1Img3;// 模块动画
	
	/**
	 * Set only when an item is picked from the list; while it is empty, the connect button shows a
	 * toast instead of starting.
	 */
	private String seleteSsid;
	private TextView acText3;// 第2步的提示
	private TextView acText4;// 第3步的提示
	private boolean connecting;
	private int count;
	private volatile Thread runner;// 最后启动的倒计时线程
	

	public AddDevAutoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// 加载布局
		LayoutInflater.from(context).inflate(R.layout.add_device_auto_layout, this);
		// initData must run first, so that sList is filled before initComp hands it to the
		// adapter.
		initData();
		initComp();
	}
	
	private void initData() {
		List<DeviceInfo> l = DataHandle.findSsid();
		sList.addAll(l);
	}
	
	/**
	 * 初始化布局内各个控件
	 */
	private void initComp() {
		title = (TextView) findViewById(R.id.ac_title);
		backText = (TextView) findViewById(R.id.ac_back_id);
		backText.setOnClickListener(this);
		
		TextView acText1 = (TextView) findViewById(R.id.ac_r1_text1);
		acText2 = (TextView) findViewById(R.id.ac_r1_text2);
		acText3 = (TextView) findViewById(R.id.ac_r1_text3);
		acText4 = (TextView) findViewById(R.id.ac_r1_text4);
		acBtn1 = (Button) findViewById(R.id.ac_r1_btn1);
		acBtn2 = (Button) findViewById(R.id.ac_r1_btn2);
		acR1Img2 = (ImageView) findViewById(R.id.ac_r1_img2);
		acR1Img3 = (ImageView) findViewById(R.id.ac_r1_img3);
		
		if(ConnectManager.getIns().isXF()){
			acText1.setText(R.string.add_tip_00);
		}else{
			acText1.setText(R.string.add_tip_0);
		}
		
		acBtn2.setOnClickListener(this);
		acBtn1.setOnClickListener(this);
		acText2.setOnClickListener(this);
		
		acRlayout2 = (BaseRelativeLayout) findViewById(R.id.ac_rlayout_2);
		acRlayout2.setOnClickListener(this);
		
		listView = (ListView) findViewById(R.id.ac_listview_id);
		
		ssidAdapter = new SsidAdapter(context);
		ssidAdapter.setList(sList);
		listView.setAdapter(ssidAdapter);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// resetList is called before the tapped item is marked, so the chosen entry is the
				// one shown as selected; the list then slides out to the right.
				ssidAdapter.resetList();
				DeviceInfo info = ssidAdapter.getList().get(arg2);
				info.setSelected(true);
				ssidAdapter.notifyDataSetChanged();
				title.setText(R.string.jihuoshebei);
				backText.setText(R.string.fanhui);
				acRlayout2.mRightOut(200L);
				
				acText2.setText(info.getSsid());
				seleteSsid = info.getSsid();
			}
		});
		
		kuangLayout = (RelativeLayout) findViewById(R.id.ac_kuang);
		findViewById(R.id.ac_kuang_text_l).setOnClickListener(this);
		findViewById(R.id.ac_kuang_text_r).setOnClickListener(this);
		kuangLayout.setOnClickListener(this);
		
		// The label starts with the current SSID, but seleteSsid stays unset until a list pick.
		// Pressing connect with only this label filled still shows add_tip_9.
		acText2.setText(DeviceUtil.getSsid(context));
	}
	
	/**
	 * Refreshes only the label; the chosen SSID used for connecting is left as it was.
	 */
	public void saveSsid() {
		acText2.setText(DeviceUtil.getSsid(context));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ac_back_id:
			doBack();
			break;
		case R.id.ac_r1_text2:
			if(!connecting){
				title.setText(R.string.xuanzewangluo);
				backText.setText(R.string.quxiao);
				acRlayout2.mRightIn(400L);
			}
			break;
		case R.id.ac_r1_btn1:// 认证按钮
			if(!connecting){
				kuangLayout.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.ac_r1_btn2:// 连接按钮
			if(StringUtil.isStringEmpty(seleteSsid)){
				((BaseActivity)context).showMToast(getResources().getString(R.string.add_tip_9));
				break;
			}
			if(!connecting){
				connecting = true;
				// count is reset before message 104/1 is posted, so updateView type 1 shows the
				// full value, 36.
				count = COUNT_TIMEILLS;
				((BaseActivity)context).sendHandlerMessage(104, 1);
				myRun();
			}
			break;
		case R.id.ac_kuang_text_l:
			kuangLayout.setVisibility(View.GONE);
			break;
		case R.id.ac_kuang_text_r://前往认证
			((BaseActivity)context).sendHandlerMessage(106, null);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 根据连接状态更新界面
	 * @param type 1 开始连接, 2 倒计时刷新, 3 结束
	 */
	public void updateView(int type) {
		if(type == 1){
			acBtn2.setText(getResources().getString(R.string.lianjiezhong) + "( "+count+" )");
			acBtn1.setBackgroundResource(R.drawable.add_ac_btn_img);
			acBtn2.setBackgroundResource(R.drawable.add_ac_btn_img);
			moving();
		}else if(type == 2){
			acBtn2.setText(getResources().getString(R.string.lianjiezhong) + "( "+count+" )");
		}else if(type == 3){
			// resetView restores the idle button text and backgrounds, and destroy then clears the
			// flag and stops the phone animation.
			resetView();
			destroy();
		}
	}
	
	private void resetView() {
		acBtn2.setText(getResources().getString(R.string.lianjie));
		acBtn1.setBackgroundResource(R.drawable.reg_bg_1);
		acBtn2.setBackgroundResource(R.drawable.add_btn_lan);
	}

	/**
	 * Trace from count 36: each tick sleeps 1 s, decrements and posts 104/2. On the 36th tick the
	 * count reaches 0, the flag is cleared, and 104/3 is posted, so the loop exits.
	 */
	private void myRun() {
		runner = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while(connecting){
						Thread.sleep(1000);
						LogUtil.d("myRun() connecting="+connecting+" count="+count);
						// If connect was pressed again while this thread slept, runner now points
						// to the newer thread, and this older one quits without decrementing.
						// Without this check, two threads would count down the same field.
						if(runner != Thread.currentThread()){
							break;
						}
						if(connecting){
							count--;
							((BaseActivity)context).sendHandlerMessage(104, 2);
							if(count<=0){
								connecting = false;
								((BaseActivity)context).sendHandlerMessage(104, 3);
							}
						}
					}
				} catch (Exception e) {}
			}
		});
		runner.start();
	}
	
	/**
	 * Clearing the flag ends the countdown loop after its current sleep. No message 3 is posted on
	 * this path, so the buttons keep their connecting look unless resetView runs.
	 */
	public void destroy() {
		connecting = false;
		acR1Img2.clearAnimation();
	}
	
	/**
	 * 手机跟着向下移动
	 */
	private void moving() {
		// 手机滑动
		acR1Img2.setVisibility(View.VISIBLE);
		
		float y1 = getResources().getDimension(R.dimen.add_dev_animation_y1);
		float y2 = getResources().getDimension(R.dimen.add_dev_animation_y2);
		
		TranslateAnimation translateIn = new TranslateAnimation(0, 0, y1, y2);
		translateIn.setDuration(1500);
		translateIn.setFillAfter(true);
		translateIn.setRepeatMode(Animation.REVERSE);//往返播放
		// REVERSE with 100 repeats plays 101 legs of 1500 ms, going down and back up between y1
		// and y2, about 151 s in total; destroy clears it sooner.
		translateIn.setRepeatCount(100);
		acR1Img2.startAnimation(translateIn);
	}
	
	/**
	 * 创建--记住的wifi 返回到 wifi列表 或者 向左向右返回
	 * @return 始终为 false
	 */
	public boolean doBack() {
		// While connecting, back does nothing. Otherwise it closes the SSID list if that list is
		// shown, or else posts message 100 to the activity.
		if(!connecting){
			if (acRlayout2.getVisibility() == View.VISIBLE) {
				title.setText(R.string.jihuoshebei);
				backText.setText(R.string.fanhui);
				acRlayout2.mLeftOut(200L);
			} else {
				((BaseActivity) context).sendHandlerMessage(100, null);
			}
		}
		return false;
	}
}
