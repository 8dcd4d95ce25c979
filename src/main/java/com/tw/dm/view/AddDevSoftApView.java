/*
 * Runs a screen that adds a device through its own Wi-Fi hotspot in three steps: find the device,
 * send it the router's password, then wait while it syncs over the router's network. Click
 * handlers set a phase flag and a countdown, and they start a polling thread. Once a second that
 * thread counts the active phase down and posts a type code with message 103 to the hosting
 * BaseActivity; updateView turns those codes into widget changes. The UI thread and the polling
 * thread share volatile flags and counters, and they share the ConnectManager singleton. resetView
 * and destroy clear the flags, and the loop ends the next time it wakes.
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
import com.tw.dm.listener.MCallback;
import com.tw.dm.module.DmModuleUtil;
import com.tw.dm.network.ConnectManager;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.DeviceUtil;
import com.tw.dm.util.LayoutUtil;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.StringUtil;
import com.tw.dm.widget.MToastUtils2;
import com.tw.dm.widget.ProgressDialogBuilder;

public class AddDevSoftApView extends BaseRelativeLayout implements View.OnClickListener {
    private Context context;
    private Button btnNext;
    private BaseRelativeLayout apRlayout3;
    private EditText pwdEdit;
    private ImageView apR3Img2;
    private ImageView apR3Img3;
    private TextView apR3Text1;
    private TextView apR3Text3;
    private Button btnPwdCtl;
    private Button btnConnect;
    private Button btnSyn;
    private TextView backText;
    private TextView title;

    private MToastUtils2 mToastUtils;
    private ProgressDialogBuilder progressDialog;

    /**
     * Phase flags. On each tick the polling loop checks find first, then sync, then auth, and it
     * serves only the first one that is true.
     */
    private volatile boolean connectingFind;    //正在查找设备
    private volatile boolean connectingAuth;    //正在连接、认证
    private volatile boolean connectingSyn;

    /**
     * Loop condition of the polling thread. Clearing it stops the thread once its current
     * one-second sleep ends.
     */
    private volatile boolean running;
    /** The polling thread myRun started last. An older one ends when it wakes. */
    private volatile Thread runner;

    /**
     * Seconds left in each phase, one less per tick. Clicks start them at 5 for find, 10 for auth
     * and 20 for sync.
     */
    private volatile int countFind;
    private volatile int countAuth;
    private volatile int countSyn;

    private BaseRelativeLayout apRlayout4;
    private TextView r4Text2;
    private TextView r4Text3;
    private RelativeLayout ap_r3_rlayout1;

    /**
     * These type codes are the values updateView branches on and the values the loop posts with
     * message 103. Their numbers do not follow the order of the phases.
     */
    public static final int TYPE_FIND_SUC = 7;
    public static final int TYPE_FIND_TIMEOUT = 8;
    public static final int TYPE_FIND_ING = 9;

    public static final int TYPE_AUTH_START = 1;
    public static final int TYPE_AUTH_ING = 2;
    public static final int TYPE_AUTH_TIMEOUT = 3;

    public static final int TYPE_SYN_START = 4;
    public static final int TYPE_SYN_ING = 5;
    public static final int TYPE_SYN_TIMEOUT = 6;

    /**
     * Inflates the softap layout into this view, then binds its widgets.
     */
    public AddDevSoftApView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.add_device_softap_layout, this);
        initComp();
    }

    private void initComp() {
        title = (TextView) findViewById(R.id.ap_title);
        backText = (TextView) findViewById(R.id.ap_back_id);
        backText.setOnClickListener(this);
        btnNext = (Button) findViewById(R.id.ap_r1_btn2);
        btnNext.setOnClickListener(this);

        mToastUtils = new MToastUtils2(context);

        apRlayout3 = (BaseRelativeLayout) findViewById(R.id.ap_rlayout_3);
        ap_r3_rlayout1 = (RelativeLayout) findViewById(R.id.ap_r3_rlayout1);
        apR3Img3 = (ImageView) findViewById(R.id.ap_r3_img3);
        apR3Img2 = (ImageView) findViewById(R.id.ap_r3_img2);
        btnConnect = (Button) findViewById(R.id.ap_r3_btn1);
        pwdEdit = (EditText) findViewById(R.id.ap_r3_edit);
        btnPwdCtl = (Button) findViewById(R.id.ap_r3_btn2);
        apR3Text1 = (TextView) findViewById(R.id.ap_r3_text1);
        apR3Text3 = (TextView) findViewById(R.id.ap_r3_text3);

        // A tap on the empty area of step 3 only hides the keyboard, as onClick shows.
        apRlayout3.setOnClickListener(this);
        btnPwdCtl.setOnClickListener(this);
        btnConnect.setOnClickListener(this);
        findViewById(R.id.ap_r3_edit_view).setOnClickListener(this);
        findViewById(R.id.ap_r3_btn1).setOnClickListener(this);

        apRlayout4 = (BaseRelativeLayout) findViewById(R.id.ap_rlayout_4);
        r4Text2 = (TextView) findViewById(R.id.ap_r4_text2);
        r4Text3 = (TextView) findViewById(R.id.ap_r4_text3);
        btnSyn = (Button) findViewById(R.id.ap_r4_btn1);
        btnSyn.setOnClickListener(this);

        apRlayout4.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch guards against restarting a phase that is already counting.
        switch (v.getId()) {
            case R.id.ap_back_id:
                doBack();
                break;
            case R.id.ap_r1_btn2:
                // Find runs only while the phone is on a Wi-Fi whose SSID contains "DM_". A second
                // tap during a search does nothing.
                if (DeviceUtil.isNetworkConnected() && DeviceUtil.getSsid(context).contains("DM_")) {
                    if (!connectingFind) {
                        showProgressDialog(null);
                        // Five one-second ticks give the search about five seconds before
                        // TYPE_FIND_TIMEOUT.
                        countFind = 5;
                        connectingFind = true;
                        running = true;
                        myRun();
                    }
                } else {
                    ((BaseActivity) context).showMToast(getResources().getString(R.string.add_tip_11));
                }
                break;
            case R.id.ap_rlayout_3:
                LayoutUtil.hideSoftInputBoard(context, pwdEdit);
                break;
            case R.id.ap_r3_btn2:
                // The button's text decides the mode. Any text other than "abc" switches to a
                // visible password, and "abc" switches back to masked dots.
                if (!"abc".equals(btnPwdCtl.getText().toString())) {
                    btnPwdCtl.setText(R.string.pwd_abc);
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    btnPwdCtl.setText(R.string.pwd_dian);
                    pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                // Puts the cursor back at the end of the text after the input type changes, so
                // typing keeps appending.
                pwdEdit.setSelection(pwdEdit.getText().toString().length());
                break;
            case R.id.ap_r3_btn1:
                // A tap during authentication shows the seconds left instead of starting again.
                if (connectingAuth) {
                    mToastUtils.toast(countAuth + "");
                } else {
                    if (DeviceUtil.isNetworkConnected() && DeviceUtil.getSsid(context).contains("DM_")) {
                        ((BaseActivity) context).sendHandlerMessage(103, TYPE_AUTH_START);
                        // A thread starts only when none is marked running. Otherwise the existing
                        // loop picks up connectingAuth on its next tick.
                        if (!running) {
                            running = true;
                            myRun();
                        }

                        //连接
                        connectingAuth = true;
                        // Gives authentication ten ticks. On each tick TYPE_AUTH_ING retries
                        // buildConnect until the config code reaches the written state.
                        countAuth = 10;
                        ConnectManager.getIns().buildConnect();
                    } else {
                        ((BaseActivity) context).showMToast(getResources().getString(R.string.add_tip_11));
                    }
                }
                break;
            case R.id.ap_r4_btn1:
                if (connectingSyn) {
                    mToastUtils.toast(countSyn + "", context.getString(R.string.tongbuzhong));//同步中
                } else {
                    if (DeviceUtil.isNetworkConnected()) {
                        // Sync may start only after the phone is back on the router SSID that
                        // ConnectManager holds. Otherwise the toast appends that SSID, taken from
                        // r4Text2.
                        if (ConnectManager.getIns().getSsid().equals(DeviceUtil.getSsid(context))) {
                            // No thread starts here. The sync countdown only moves if a loop
                            // started earlier is still running.
                            countSyn = 20;
                            connectingSyn = true;
                            updateView(TYPE_SYN_START);
                        } else {
                            ((BaseActivity) context).showMToast(getResources().getString(R.string.add_tip_15) + r4Text2.getText().toString());
                        }
                    } else {
                        ((BaseActivity) context).showMToast(getResources().getString(R.string.add_tip_15) + r4Text2.getText().toString());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Called with one of the TYPE_ codes. It updates the widgets and drives ConnectManager retries
     * for that phase.
     */
    public void updateView(int type) {
        if (type == TYPE_AUTH_START) {
            // Greys out the connect button and shows the auth countdown. The overlay
            // ap_r3_edit_view is made visible so the password can't be edited while connecting.
            btnConnect.setText(getResources().getString(R.string.lianjiezhong) + "(" + " " + countAuth + " )");
            //输入框重新设置样式
            ap_r3_rlayout1.setBackgroundResource(R.drawable.add_edit_bg_2);
            apR3Img3.setImageResource(R.drawable.add_wifi_img_3);
            btnConnect.setBackgroundResource(R.drawable.add_btn_hui_2_);
            btnConnect.setTextColor(Color.parseColor("#808080"));

            pwdEdit.setCursorVisible(false);
            findViewById(R.id.ap_r3_edit_view).setVisibility(View.VISIBLE);
            apR3Text1.setVisibility(View.VISIBLE);
            apR3Text1.setText("4、" + getResources().getString(R.string.qingshuru) + ConnectManager.getIns().getSsid() + getResources().getString(R.string.demima));

            moving();//开始连接动画图片
        } else if (type == TYPE_AUTH_ING) {
            // WRITE_OK means the device accepted the configuration. updateConfigProgress then
            // moves the code to APPLING, so this branch runs once. It shows the sync panel and
            // clears connectingAuth, which stops the auth countdown.
            if (ConnectManager.getIns().getConfigCode() == ConnectManager.CONFIG_CODE_WRITE_OK) {
                updateConfigProgress(apR3Text3);
                btnConnect.setText(getResources().getString(R.string.lianjiezhong) + "( " + countAuth + " )");
                title.setText(R.string.jihuoshebei);
                apRlayout4.setVisibility(View.VISIBLE);
                apRlayout4.mRightIn(300);
                connectingAuth = false;
            } else {//重試
                //softap配置
                if (ConnectManager.getIns().getConfigCode() == ConnectManager.CONFIG_CODE_READ_OK) {//開始 保存路由器信息配置
                    DmModuleUtil.updateApStationConfig(ConnectManager.getIns().getSsid(), pwdEdit.getText().toString());
                }

                updateConfigProgress(apR3Text3);

                ConnectManager.getIns().buildConnect();
                btnConnect.setText(getResources().getString(R.string.lianjiezhong) + "( " + countAuth + " )");
            }
        } else if (type == TYPE_AUTH_TIMEOUT) {
            // Auth timed out: restores the editable input style and hides step 3. Next resetView
            // restores the widgets, destroy closes the socket and clears device state, and
            // updateByWifi restyles for the current network.
            ap_r3_rlayout1.setBackgroundResource(R.drawable.add_edit_bg_1);
            btnConnect.setBackgroundResource(R.drawable.add_btn_lan);
            btnConnect.setTextColor(Color.parseColor("#ffffff"));

            pwdEdit.setCursorVisible(true);
            findViewById(R.id.ap_r3_edit_view).setVisibility(View.GONE);
            apR3Text3.setVisibility(View.INVISIBLE);
            apR3Text3.setText(getResources().getString(R.string.connect_tip_2));
            apRlayout3.setVisibility(View.GONE);
            resetView();
            destroy();
            updateByWifi();
        } else if (type == TYPE_FIND_SUC) {
            // Clearing connectingFind lets the loop move on to the sync or auth phases. Step 3
            // then slides in from the right.
            dismissProgress();
            connectingFind = false;

            title.setText(R.string.shebeishouquan);
            findViewById(R.id.ap_r3_edit_view).setVisibility(View.GONE);
            apRlayout3.mRightIn(400);
            //下一步
        } else if (type == TYPE_FIND_TIMEOUT) {
            // Find timed out. The loop has already cleared connectingFind, and resetView also
            // stops the loop by clearing running.
            dismissProgress();
            resetView();
            ((BaseActivity) context).showMToast(getResources().getString(R.string.add_tip_18));
        } else if (type == TYPE_SYN_START) {
            // Greys out the sync button and shows the starting count. The countdown itself is the
            // loop's job.
            btnSyn.setBackgroundResource(R.drawable.add_btn_hui_2_);
            btnSyn.setTextColor(Color.parseColor("#808080"));
            r4Text3.setText(R.string.zhengzaitongbu);
            btnSyn.setText(getResources().getString(R.string.tongbuzhong) + " ( " + countSyn + " )");
        } else if (type == TYPE_SYN_ING) {
            btnSyn.setText(getResources().getString(R.string.tongbuzhong) + " ( " + countSyn + " )");
            // Requests go out only when the phone is off the device hotspot, that is, not on Wi-Fi
            // or on an SSID without "DM_".
            if (DeviceUtil.isNetworkConnected()) {
                if (!DeviceUtil.isWifi() || !DeviceUtil.getSsid(context).contains("DM_")) {//当前不在dm的wifi下，同步
                    // The device id is looked up by serial first. Once it is known, a connect
                    // request goes out only while the connection is up but not yet configured.
                    if (StringUtil.isStringEmpty(ConnectManager.getIns().getDeviceId())) {
                        // Throttles requests: the id lookup runs on even counts, while connect and
                        // sync run on multiples of three. Starting from 20 those are 18, 15, 12,
                        // 9, 6, 3 and 0.
                        if (countSyn % 2 == 0) {
                            MRequestUtil.reqGetDeviceIdBySn((MCallback) context, ConnectManager.getIns().getSn());
                        }
                    } else if (ConnectManager.getIns().isConnectOk() && !ConnectManager.getIns().isConfigOk()) {
                        if (countSyn % 3 == 0) {
                            MRequestUtil.reqDeviceConnect((MCallback) context);
                        }
                    }
                    // The sync request is independent of the branch above and repeats while the
                    // connection is not up.
                    if (!ConnectManager.getIns().isConnectOk()) {
                        if (countSyn % 3 == 0) {
                            MRequestUtil.reqSynDevice((MCallback) context, ConnectManager.getIns().getSn());
                        }
                    }
                }
            }
        } else if (type == TYPE_SYN_TIMEOUT) {
            ((BaseActivity) context).showMToast(getResources().getString(R.string.add_tip_16));
            // Sync timed out: returns to the first step's title, slides the sync panel out, then
            // tears down and resets.
            title.setText(R.string.jieruredian);
            r4Text3.setText(R.string.dengdaitongbu);
            apRlayout3.setVisibility(View.GONE);
            apRlayout4.mRightOut(200);
            connectingSyn = false;
            destroy();
            resetView();
        }
    }

    /**
     * Restyles the buttons for the current network and records the router SSID the first time one
     * is seen.
     */
    public void updateByWifi() {
        //btnNext
        if (DeviceUtil.isNetworkConnected() && DeviceUtil.getSsid(context).contains("DM_")) {
            btnNext.setBackgroundResource(R.drawable.add_btn_lan);
            // While connecting, the connect button keeps the grey style set by TYPE_AUTH_START.
            if (!connectingAuth) {
                btnConnect.setBackgroundResource(R.drawable.add_btn_lan);
                apR3Text1.setText("4、" + getResources().getString(R.string.qingshuru) + ConnectManager.getIns().getSsid() + getResources().getString(R.string.demima));
            }
        } else {
            btnNext.setBackgroundResource(R.drawable.add_btn_hui);
            if (!connectingAuth) {
                btnConnect.setBackgroundResource(R.drawable.add_btn_hui);
                apR3Text1.setText("4、" + getResources().getString(R.string.qingshuru) + ConnectManager.getIns().getSsid() + getResources().getString(R.string.demima));
            }
        }
        // With no target SSID yet, the current non-"DM_" Wi-Fi becomes the router SSID. So the
        // network the phone was on before it joined the device hotspot becomes the target.
        if (StringUtil.isStringEmpty(ConnectManager.getIns().getSsid())) {
            if (DeviceUtil.isNetworkConnected() && DeviceUtil.isWifi()) {
                if (!DeviceUtil.getSsid(context).contains("DM_")) {
                    ConnectManager.getIns().setSsid(DeviceUtil.getSsid(context));
                }
            }
        }
        r4Text2.setText(ConnectManager.getIns().getSsid());

        //本地的wifi和需要的wifi相同
        if (!StringUtil.isStringEmpty(ConnectManager.getIns().getSsid()) && ConnectManager.getIns().getSsid().equals(DeviceUtil.getSsid(context))) {
            if (connectingSyn) {
                btnSyn.setBackgroundResource(R.drawable.add_btn_hui_2_);
                btnSyn.setTextColor(Color.parseColor("#808080"));
            } else {
                btnSyn.setBackgroundResource(R.drawable.add_btn_lan);
                btnSyn.setTextColor(Color.parseColor("#ffffff"));
            }
        } else {
            btnSyn.setBackgroundResource(R.drawable.add_btn_hui);
            btnSyn.setTextColor(Color.parseColor("#808080"));
        }
    }

    /**
     * Restores every step's widgets to their first state and then clears all flags, running
     * included. updateByWifi runs before the flags are cleared, so it still sees the old
     * connectingAuth.
     */
    public void resetView() {
        title.setText(R.string.jieruredian);
        btnConnect.setText(getResources().getString(R.string.lianjie));
        btnConnect.setBackgroundResource(R.drawable.add_btn_lan);
        btnConnect.setTextColor(Color.parseColor("#ffffff"));
        pwdEdit.setText("");
        pwdEdit.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        findViewById(R.id.ap_r3_edit_view).setVisibility(View.GONE);
        ap_r3_rlayout1.setBackgroundResource(R.drawable.add_edit_bg_1);
        btnPwdCtl.setText(R.string.pwd_dian);
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        btnSyn.setText(R.string.tongbu);
        updateByWifi();
        apR3Text3.setText(R.string.connect_tip_1);
        connectingFind = false;
        connectingAuth = false;
        connectingSyn = false;
        running = false;
    }

    /**
     * Starts a new polling thread and makes it the current runner. Each pass sleeps one second,
     * counts down the active phase and posts its progress or timeout code. Any exception ends the
     * loop.
     */
    private void myRun() {
        runner = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (running) {
                        Thread.sleep(1000);
                        // The identity check comes after the sleep, so a replaced thread exits
                        // without running one more tick.
                        if (runner != Thread.currentThread()) {
                            break;
                        }
                        if (connectingFind) {
                            // Keeps searching on every tick until ConnectManager holds device
                            // info. destroy clears that info, so a later search starts fresh.
                            if (ConnectManager.getIns().getCurDeviceInfo() == null) {
                                ConnectManager.getIns().findDev((BaseActivity) context);
                            }
                            countFind--;
                            ((BaseActivity) context).sendHandlerMessage(103, TYPE_FIND_ING);

                            // From a start of 5, the fifth tick reaches 0 and posts
                            // TYPE_FIND_TIMEOUT.
                            if (countFind <= 0) {
                                connectingFind = false;
                                ((BaseActivity) context).sendHandlerMessage(103, TYPE_FIND_TIMEOUT);
                                //配置超时
                            }
                        } else if (connectingSyn) {
                            countSyn--;
                            ((BaseActivity) context).sendHandlerMessage(103, TYPE_SYN_ING);
                            // A sync timeout also stops the loop. The timeout code is posted only
                            // while the sync panel is visible.
                            if (countSyn <= 0) {
                                connectingSyn = false;
                                running = false;
                                //配置超时
                                if (apRlayout4.getVisibility() == View.VISIBLE) {
                                    ((BaseActivity) context).sendHandlerMessage(103, TYPE_SYN_TIMEOUT);
                                }
                            }
                        } else if (connectingAuth) {
                            countAuth--;
                            ((BaseActivity) context).sendHandlerMessage(103, TYPE_AUTH_ING);
                            // An auth timeout clears only connectingAuth and leaves the loop
                            // running. The timeout code is posted only while step 3 is visible.
                            if (countAuth <= 0) {
                                connectingAuth = false;
                                //配置超时
                                if (apRlayout3.getVisibility() == View.VISIBLE) {
                                    ((BaseActivity) context).sendHandlerMessage(103, TYPE_AUTH_TIMEOUT);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
        runner.start();
    }

    /**
     * Clears every flag so the loop ends. It then stops the connecting animation, closes the
     * ConnectManager socket and resets its config code to 0 and its device info to null.
     */
    public void destroy() {
        LogUtil.d("AddDvSoftApView destroy()");
        connectingFind = false;
        connectingAuth = false;
        connectingSyn = false;
        running = false;

        apR3Img2.clearAnimation();
        apR3Img2.setVisibility(View.INVISIBLE);
        ConnectManager.getIns().closeSocket();
        ConnectManager.getIns().setConfigCode(0);
        ConnectManager.getIns().setCurDeviceInfo(null);
    }

    /**
     * Moves the connecting image between the two dimension offsets over 1.5 s each way, reversing
     * on every repeat. With 100 repeats it plays 101 times, about 151 s. fillAfter keeps the image
     * at its last position.
     */
    private void moving() {
        apR3Img2.setVisibility(VISIBLE);

        float y1 = getResources().getDimension(R.dimen.add_dev_animation_y1);
        float y2 = getResources().getDimension(R.dimen.add_dev_animation_y2);

        Animation translateAnimation = new TranslateAnimation(0, 0, y1, y2);
        translateAnimation.setDuration(1500);
        translateAnimation.setFillAfter(true);
        translateAnimation.setRepeatMode(Animation.REVERSE);
        translateAnimation.setRepeatCount(100);
        apR3Img2.startAnimation(translateAnimation);
    }

    /**
     * Leaves the screen with message 100 only when no phase is active. During a sync or auth it
     * shows that phase's countdown, and during a search it does nothing. It always returns false.
     */
    public boolean doBack() {
        if (!connectingFind) {
            if (connectingSyn) {
                mToastUtils.toast(countSyn + "", context.getString(R.string.tongbuzhong));//同步中
            } else if (connectingAuth) {
                mToastUtils.toast(countAuth + "");
            } else {
                ((BaseActivity) context).sendHandlerMessage(100, null);
            }
        }
        return false;
    }

    /**
     * Maps the device config code to a progress string. WRITE_OK is advanced to APPLING here, so
     * the "written" text shows once and the next tick shows the applying text.
     */
    private void updateConfigProgress(TextView text) {
        int code = ConnectManager.getIns().getConfigCode();
        if (code == ConnectManager.CONFIG_CODE_READ_OK) {
            text.setText(R.string.ap_connect_tip_1);
        } else if (code == ConnectManager.CONFIG_CODE_WRITE_OK) {
            text.setText(R.string.ap_connect_tip_2);
            ConnectManager.getIns().setConfigCode(ConnectManager.CONFIG_CODE_APPLING);
        } else if (code == ConnectManager.CONFIG_CODE_APPLING) {
            text.setText(R.string.ap_connect_tip_3);
        } else if (code == ConnectManager.CONFIG_CODE_CONNECT_OK) {
            text.setText(R.string.ap_connect_tip_4);
        } else {
            text.setText(R.string.connect_tip_1);
        }
    }

    /**
     * Updates the message of a dialog that is already showing. Otherwise it builds a new dialog
     * that neither back nor an outside touch can cancel. Exceptions are only printed.
     */
    public void showProgressDialog(String msg) {
        try {
            if (progressDialog == null || !progressDialog.isShowing()) {
                progressDialog = new ProgressDialogBuilder(context, 0);
                progressDialog.show(context, msg);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
            } else {
                progressDialog.updateMsg(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses the dialog only if it exists and is showing. Any exception is printed, not thrown.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
