/*
 * Main screen that hosts a sliding menu with a main content fragment, a left and a right fragment,
 * plus overlay views for personal data, password change, a menu, Wi-Fi settings and device
 * nickname. Request results reach it through the two mCallback methods, which turn them into
 * Handler messages; one handleMessage switch on the UI thread then refreshes fragments, shows or
 * dismisses the progress dialog, shows toasts or moves to other screens. onCreate must create the
 * handler before initData, because initData posts delayed messages and passes the handler to the
 * timer. Shared device state lives in MainLogic, and the lifecycle methods track a status value in
 * AppApplication to decide when to reload the device list.
 */
package com.tw.dm;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.tw.dm.listener.MCallback;
import com.tw.dm.logic.ConfigApp;
import com.tw.dm.logic.MainLogic;
import com.tw.dm.logic.TimerManager;
import com.tw.dm.network.ConnectManager;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.slidemenu.LeftFragment;
import com.tw.dm.slidemenu.MainFragment;
import com.tw.dm.slidemenu.RightFragment;
import com.tw.dm.slidemenu.SlidingMenu;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.MyAnimationUtil;
import com.tw.dm.view.ApPowerView;
import com.tw.dm.view.MenuView;
import com.tw.dm.view.PersonalView;
import com.tw.dm.view.PwdView;
import com.tw.dm.view.UpdateDeviceNickView;
import com.tw.dm.widget.MScrollRelativeLayout;
import com.tw.dm.widget.MToastUtils;
import com.tw.dm.widget.ProgressDialogBuilder;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.util.List;

/**
 * <p/>
 * 主页，SlidingMenu
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends FragmentActivity implements MCallback {

    /**
     * Stays null until initHandler runs, so the sendHandler methods drop any message sent before
     * then; it is created in onCreate, so it is bound to the main looper.
     */
    private Handler handler;

    /* 左、右菜单容器 */
    private SlidingMenu menu;

    /* 左、中、右 UI界面 */
    private LeftFragment leftFragment;
    /**
     * Used by many handler cases without a null check, so it must exist before any message is
     * handled; initSlideMenu creates it in onCreate.
     */
    private MainFragment mainFragment;
    /**
     * Receives the camera and photo results forwarded from onActivityResult, and is refreshed with
     * modes 1, 2 or 3 by several handler cases.
     */
    private RightFragment rightFragment;

    /**
     * Kept between calls so that a dialog that is still showing gets new text instead of a second
     * dialog.
     */
    private ProgressDialogBuilder progressDialog;

    /* 退出准备时间 */
    private long backClickTimeMills = 0;
    /* 容器界面 */
    private MScrollRelativeLayout containerPersonalLayout;
    /**
     * Checked first in doback, so the password screen closes before the personal screen under it.
     */
    private MScrollRelativeLayout containerPwdLayout;

    /* 个人资料 界面 */
    private PersonalView personalView;
    /* 修改密码 界面 */
    private PwdView pwdView;

    /* 更多菜单 */
    private MenuView menuView;
    /* WiFi设置 */
    private ApPowerView powerView;
    /* 修改设备昵称 */
    private UpdateDeviceNickView updateDeviceNickView;

    /* Toast */
    private MToastUtils mToast;

    /**
     * Hander消息发送
     *
     * @param what
     * @param obj
     */
    public void sendHandlerMessage(int what, Object obj) {
        // Calls made before initHandler are silently ignored instead of throwing.
        if (handler != null) {
            // obtainMessage takes a Message from the pool and puts obj in it, where cases such as
            // 600, 1003 and 1129 read it back.
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessage(msg);
        }
    }

    /**
     * Hander消息发送
     *
     * @param what
     * @param time
     */
    public void sendHandlerMessageDelayed(int what, long time) {
        if (handler != null) {
            // Sends an empty message, so msg.obj is null in the case that handles it.
            handler.sendEmptyMessageDelayed(what, time);
        }
    }

    /**
     * Delayed form that also carries obj; no caller in this class uses it.
     */
    public void sendHandlerMessageDelayed(int what, long time, Object obj) {
        if (handler != null) {
            Message msg = handler.obtainMessage(what, obj);
            handler.sendMessageDelayed(msg, time);
        }
    }

    /**
     * 初始化Hander
     */
    private void initHandler() {
        // The no-argument Handler uses the looper of the thread that creates it, which is the UI
        // thread here, so every case may touch views directly.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Codes come from initData, the timer, onActivityResult, both mCallback methods
                // (which pass handlerType through as what) and outside callers of
                // sendHandlerMessage.
                switch (msg.what) {
                    case 401:
                        // 条件：APP启动
                        MRequestUtil.reqDevices(HomeActivity.this);
                        break;
                    case 402: // 更新列表
                        // Asks for both kinds of device status, then resets the main screen:
                        // refresh, close any open menu, hide, rebuild by device type, initialise,
                        // and finally refresh the left menu in mode 0.
                        MRequestUtil.reqDeviceStatus3280(HomeActivity.this);
                        MRequestUtil.reqDeviceStatus(HomeActivity.this);

                        mainFragment.updateView();
                        menu.showContent();
                        mainFragment.hideView();
                        mainFragment.changeViewByType();
                        mainFragment.initView();

                        if (leftFragment != null) {
                            leftFragment.updateView(0);
                        }

                        break;
                    case 403: // 初始化我的签到界面
                        rightFragment.updateView(1);
                        break;
                    case 404: // 初始化我的日程
                        leftFragment.updateView(0);
                        break;
                    case 405: // 获取温湿度
                        // initData posts this three times, at 2, 4 and 6 seconds after start.
                        MRequestUtil.reqDeviceStatus3280(HomeActivity.this);
                        break;
                    case 510: // 系统_back
                        // Runs the same layered close as the back key and finishes the activity
                        // only when doback reports that nothing was left to close.
                        if (doback()) {
                            finish();
                        }
                        break;
                    case 511: // 个人资料
                        // A new PersonalView is built on each request and replaces the old one, so
                        // nothing from an earlier opening is kept; removeAllViews leaves the
                        // container with one child.
                        personalView = new PersonalView(HomeActivity.this);
                        containerPersonalLayout.removeAllViews();
                        containerPersonalLayout.addView(personalView);
                        MyAnimationUtil.sRightIn(containerPersonalLayout);
                        break;
                    case 512: // 刷新设备列表
                        // Also reached 100 ms after onActivityResult gets request code 100.
                        MRequestUtil.reqDevices(HomeActivity.this);
                        menu.showContent();
                        break;
                    case 513: // 修改密码
                        pwdView = new PwdView(HomeActivity.this);
                        containerPwdLayout.removeAllViews();
                        containerPwdLayout.addView(pwdView);
                        MyAnimationUtil.sRightIn(containerPwdLayout);
                        break;

                    case 600: // 开始链接
                        // A null obj becomes an empty string, so the dialog never shows the text
                        // "null".
                        String tip = (msg.obj == null ? "" : (msg.obj + ""));
                        showProgressDialog(tip);
                        break;
                    case 601: // 连接结束
                        dismissProgress();
                        break;
                    case 602: // -1 ，-2
                        // Both mCallback methods send this code for failures and timeouts, except
                        // when handlerType is 1110.
                        dismissProgress();

                        showMToast(getString(R.string.device_error_2));
                        break;
                    case 604: // 重新登入
                        // Starts LoginActivity and finishes this screen, then shows the re-login
                        // tip.
                        Intent intent = new Intent(HomeActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);

                        showMToast(getString(R.string.net_error_relogin_tip));
                        break;

                    case 610: // 定时刷新设备状态
                        // Skipped while MainLogic holds no device info.
                        if (MainLogic.getIns().getDeviceInfo() != null) {
                            MRequestUtil.reqDeviceStatus(HomeActivity.this);
                        }
                        break;
                    case 700: // 菜单
                        menuView.showView();
                        break;
                    case 701: // AP更改WiFi
                        powerView.updateView();
                        powerView.mRightIn();
                        break;
                    case 702: // 修改设备昵称
                        updateDeviceNickView.initView();
                        updateDeviceNickView.mRightIn();
                        break;

                    // A non-null obj is the errorType from the four-argument callback. 104 shows
                    // the password error, any other value the generic error, and its break leaves
                    // the whole switch. Only null counts as success. That clears the stored
                    // telephone and password and forces a fresh login.
                    case 1003:
                        dismissProgress();

                        if (msg.obj != null) {
                            // obj is the errorType boxed by the four-argument mCallback, so the
                            // string round trip gives back the same int.
                            int errortype = Integer.valueOf(msg.obj + "");
                            if (errortype == 104) {
                                showMToast(getString(R.string.pwd_error_1));
                                break;
                            }
                            showMToast(getString(R.string.device_error_2));
                            break;
                        }

                        // Reached only when obj is null, which the two-argument mCallback sends on
                        // success.
                        showMToast(getString(R.string.xiugaichenggong));

                        // 重新登录
                        ConfigApp.setTelephone("");
                        ConfigApp.setPassword("");

                        Intent intent3 = new Intent(HomeActivity.this,
                                LoginActivity.class);
                        startActivity(intent3);
                        finish();
                        overridePendingTransition(R.anim.push_left_in,
                                R.anim.push_left_out);
                        break;
                    case 1104:
                        dismissProgress();

                        // Both refresh the right menu in mode 1 and call personalView.updateView,
                        // with 1 here and 4 in case 1105.
                        rightFragment.updateView(1);
                        personalView.updateView(1);
                        break;
                    case 1105:
                        dismissProgress();

                        rightFragment.updateView(1);
                        personalView.updateView(4);
                        break;
                    case 1106:
                        dismissProgress();

                        // The personal view is refreshed only while its container is visible and
                        // the view exists; the right menu (mode 2) and the main header are
                        // refreshed every time.
                        if (containerPersonalLayout.getVisibility() == View.VISIBLE) {
                            if (personalView != null) {
                                personalView.updateView(3);
                            }
                        }
                        rightFragment.updateView(2);
                        mainFragment.refreshHead();
                        break;
                    case 1107:
                        dismissProgress();

                        rightFragment.updateView(3);
                        break;
                    case 1109:
                        dismissProgress();
                        mainFragment.updateView();
                        break;
                    case 1110:
                        dismissProgress();
                        mainFragment.updateView();
                        break;
                    case 1111:
                        dismissProgress();
                        mainFragment.updateView();
                        // Status is fetched again only when the stored status reports power equal
                        // to 1.
                        if (MainLogic.getIns().getStatusInfo() != null
                                && MainLogic.getIns().getStatusInfo().getPower() == 1) {
                            MRequestUtil.reqDeviceStatus(HomeActivity.this);
                        }
                        break;
                    case 1112:
                        dismissProgress();

                        mainFragment.updateView();
                        break;
                    case 1113:
                        dismissProgress();

                        mainFragment.updateView();
                        break;
                    case 1114:
                        dismissProgress();

                        mainFragment.updateView();
                        break;
                    case 1118:
                        dismissProgress();

                        // The left menu refreshes in mode 1 and the main view is redrawn before
                        // the status request goes out.
                        if (leftFragment != null) {
                            leftFragment.updateView(1);
                        }

                        if (mainFragment != null) {
                            mainFragment.updateView();
                        }

                        MRequestUtil.reqDeviceStatus(HomeActivity.this);

                        // The selected device and product ids are cleared after the status request
                        // is made.
                        MainLogic.getIns().setDeviceId(null);
                        MainLogic.getIns().setProductId(null);

                        // With no devices left, MainLogic is destroyed, the add origin is set to
                        // "login" and the app moves on to CaptureActivity; otherwise the main view
                        // is rebuilt for the device type.
                        if (MainLogic.getIns().getDeviceList().size() == 0) {
                            MainLogic.destroy();

                            Intent intent1 = new Intent();
                            intent1.setClass(HomeActivity.this,
                                    CaptureActivity.class);
                            ConfigApp.setAddFrom("login");
                            startActivity(intent1);
                            finish();
                            overridePendingTransition(R.anim.push_right_in,
                                    R.anim.push_right_out);
                        } else {
                            mainFragment.changeViewByType();
                        }

                        // The Wi-Fi settings view is refreshed only if it is currently open.
                        if (powerView.getVisibility() == View.VISIBLE) {
                            powerView.updateView();
                        }

                        break;
                    case 1122:
                        dismissProgress();

                        // After the success toast the main view is reset, and a fresh device list
                        // request then triggers 402 through the callback.
                        showMToast(getString(R.string.shanchuchenggong));

                        mainFragment.updateView();
                        mainFragment.initView();


                        MRequestUtil.reqDevices(HomeActivity.this);
                        break;
                    case 1123:
                        dismissProgress();

                        // Closes the nickname editor, applies the new nick, then refreshes the
                        // main view and the left menu in mode 1.
                        updateDeviceNickView.mRightOut();
                        updateDeviceNickView.updateNick();
                        mainFragment.updateView();
                        leftFragment.updateView(1);
                        break;
                    case 1129:
                        // A non-null obj is an errorType from a failed request, so the dialog
                        // closes with the failure toast; null means success, so the dialog stays
                        // or is opened and the device list is reloaded.
                        if (msg.obj != null) {
                            dismissProgress();

                            showMToast(getString(R.string.shanchushibai));
                        } else {
                            showProgressDialog(null);
                            MRequestUtil.reqDevices(HomeActivity.this);
                        }

                        break;
                    case 1140: // 开启/取消定时开关
                        dismissProgress();

                        // Cases 1140, 1141 and 1142 each close the dialog and redraw the main
                        // view.
                        mainFragment.updateView();
                        break;

                    case 1141: // 开启/取消翻转
                        dismissProgress();

                        mainFragment.updateView();
                        break;
                    case 1142: // 开启/取消防拆
                        dismissProgress();

                        mainFragment.updateView();
                        break;

                    default:
                        break;
                }
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.e("HomeActivity onCreate()");

        // The layout must be set before initComp, whose findViewById calls look up the overlay
        // views in it.
        setContentView(R.layout.smenu_home);

        /* 初始化Hander */
        initHandler();

        /* 初始化SlideMenu */
        initSlideMenu();

        /* 初始化Data */
        initData();

        /* 初始化组件 */
        initComp();

        // Created last, but no handler case can call showMToast earlier, because messages run on
        // this same thread only after onCreate returns.
        mToast = new MToastUtils(this, Toast.LENGTH_LONG);

        LogUtil.e("HomeActivity onCreate()2");
    }

    /*********************************
     * 系统功能 begin
     ***********************************/
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // onPause sets 1 and onStop turns 1 into 3, so pause, stop, resume reaches 3 and reloads
        // the device list. Pause then resume without a stop reaches 2, and a later stop resets it
        // to 0.
        if (AppApplication.getIns().getApp_status() == 1) {
            AppApplication.getIns().setApp_status(2);
        } else if (AppApplication.getIns().getApp_status() == 3) {
            AppApplication.getIns().setApp_status(0);
            MRequestUtil.reqDevices(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Marks the pause; onStop and onResume read this value.
        AppApplication.getIns().setApp_status(1);
    }

    @Override
    protected void onStop() {
        // Runs before super.onStop so the status has moved on before the stop completes.
        if (AppApplication.getIns().getApp_status() == 1) {
            AppApplication.getIns().setApp_status(3);
        } else if (AppApplication.getIns().getApp_status() == 2) {
            AppApplication.getIns().setApp_status(0);
        }

        super.onStop();
    }

    /*********************************
     * 系统功能 end
     ***********************************/

    /**
     * 判断程序是否在前台运行
     *
     * @return
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        // Only a process whose name equals the package name matches, so processes that carry a
        // suffix are not counted.
        String packageName = getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // A null process list counts as not in the foreground.
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    /**
     * 初始化Data
     */
    private void initData() {
        // The device list is requested after 1 s, and the three 405 messages fetch status again at
        // 2, 4 and 6 s.
        sendHandlerMessageDelayed(401, 1000);

        sendHandlerMessageDelayed(405, 2 * 1000);
        sendHandlerMessageDelayed(405, 4 * 1000);
        sendHandlerMessageDelayed(405, 6 * 1000);

        // 定时任务
        TimerManager.getInstance().startTimer(handler);

        /* 检测更新 */
        UmengUpdateAgent.update(this);
    }

    /**
     * 初始化组件
     */
    private void initComp() {
        // The overlay views are looked up once here; the handler cases and the back logic use
        // these references without null checks.
        containerPersonalLayout = (MScrollRelativeLayout) findViewById(R.id.container_personal_view_id);
        containerPwdLayout = (MScrollRelativeLayout) findViewById(R.id.container_pwd_view_id);

        menuView = (MenuView) findViewById(R.id.menu_view_id);
        powerView = (ApPowerView) findViewById(R.id.power_view_id);
        updateDeviceNickView = (UpdateDeviceNickView) findViewById(R.id.update_device_nick_view_id);
    }

    /**
     * 初始化SlideMenu
     */
    private void initSlideMenu() {
        // 设置滑动菜单
        menu = new SlidingMenu(this);
        menu.setTouchModeAbove(1);
        menu.setShadowWidthRes(R.dimen.slidingmenu_shadow_width);
        menu.setShadowDrawable(R.drawable.smenu_shadow);
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        menu.setFadeDegree(0.35f);
        menu.attachToActivity(this, 1);
        // 设置两侧的菜单
        menu.setMode(2);
        // Content
        menu.setContent(R.layout.smenu_content_layout);
        // 左边菜单
        menu.setMenu(R.layout.smenu_left_frame_layout);
        // 右边菜单
        menu.setSecondaryMenu(R.layout.smenu_right_frame_layout);
        // 右边菜单 阴影
        menu.setSecondaryShadowDrawable(R.drawable.smenu_right_shadow);

        // 缩放
        menu.setBehindCanvasTransformer(new SlidingMenu.CanvasTransformer() {

            @Override
            public void transformCanvas(Canvas canvas, float percentOpen) {
                // Scale grows with the square of the open fraction: 0 gives 0.7, 0.5 gives 0.7 +
                // 0.3 × 0.25 = 0.775, and 1 gives 1.0, all around the canvas centre.
                float scale = 0.7f + 0.3f * percentOpen * percentOpen;
                canvas.scale(scale, scale, canvas.getWidth() / 2,
                        canvas.getHeight() / 2);
            }
        });

        // 内容界面
        mainFragment = new MainFragment();
        // The main and left fragments get the menu so they can drive it; the right fragment gets
        // none.
        mainFragment.setMenu(menu);
        // commit() schedules the transaction instead of running it at once, so the fragments
        // attach later on the UI thread.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.slidingmenu_content, mainFragment).commit();

        // 左边
        leftFragment = new LeftFragment();
        leftFragment.setMenu(menu);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.slidingmenu_menu_left, leftFragment).commit();

        // 右边
        rightFragment = new RightFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.slidingmenu_menu_right, rightFragment).commit();
    }

    @Override
    public void onBackPressed() {
        // Each press closes only the topmost layer, in this order: Wi-Fi view, nickname view, menu
        // view, then mainFragment, then doback for the containers and side menus. Only when all of
        // these report nothing left to close does the exit check run.
        if (powerView.getVisibility() == View.VISIBLE) {
            powerView.mRightOut();
        } else if (updateDeviceNickView.getVisibility() == View.VISIBLE) {
            updateDeviceNickView.mRightOut();
        } else if (menuView.getVisibility() == View.VISIBLE) {
            menuView.setVisibility(View.GONE);
        } else if (mainFragment.doBack()) {
            if (doback()) {
                // Two presses within 3000 ms exit. With a first press at t, the tip shows and t is
                // stored; a press at t+2000 exits, while a press at t+4000 shows the tip again and
                // restarts the window. The initial 0 makes the very first press always show the
                // tip.
                if (System.currentTimeMillis() - backClickTimeMills > 3000) {
                    showMToast(getString(R.string.exit_tip));
                    backClickTimeMills = System.currentTimeMillis();
                } else {
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * 系统_back
     *
     * @return
     */
    private boolean doback() {
        // Returns true only when neither container is visible and no side menu is open; every
        // other branch closes one layer and returns false.
        boolean flag = false;

        if (containerPwdLayout.getVisibility() == View.VISIBLE) {
            MyAnimationUtil.sRightOut(containerPwdLayout);
        } else if (containerPersonalLayout.getVisibility() == View.VISIBLE) {
            // The personal screen closes only when no PersonalView exists or its own doback allows
            // it, and the right menu is refreshed in mode 1 as it closes.
            if (personalView == null || personalView.doback()) {
                rightFragment.updateView(1);
                MyAnimationUtil.sRightOut(containerPersonalLayout);
            }
        } else {
            if (menu.isMenuShowing()) {
                menu.showContent();
            } else {
                flag = true;
            }
        }

        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Shared logic, connection state and this screen's refresh timer are released when this
        // activity is destroyed.
        TimerManager.getInstance().stopTimer(handler);
        MainLogic.destroy();
        ConnectManager.destroy();
    }

    /**
     * 连接过程回调
     */
    @Override
    public void mCallback(int type, int handlerType) {
        // Failure and timeout are both turned into 602, and for handlerType 1110 they are dropped
        // with no message. Success sends handlerType with a null obj, which is how cases 1003 and
        // 1129 tell success apart.
        if (type == RSPTYPE_FAIL) {
            if (handlerType != 1110) {
                sendHandlerMessage(602, null);
            }
        } else if (type == RSPTYPE_TIMEOUT) {
            if (handlerType != 1110) {
                sendHandlerMessage(602, null);
            }
        } else {
            sendHandlerMessage(handlerType, null);
        }
    }

    @Override
    public void mCallback(int type, int handlerType, int errorType, String errorMsg) {
        // A show-bar event opens the dialog with errorMsg as its text. A failure sends handlerType
        // with errorType boxed as obj, except for 1110, which is dropped. Any other type sends 601
        // to close the dialog.
        if (type == RSPTYPE_SHOWBAR) { // 开始连接
            sendHandlerMessage(600, errorMsg);
        } else if (type == RSPTYPE_FAIL) { // 操作错误
            if (handlerType != 1110) {
                sendHandlerMessage(handlerType, errorType);
            }
        } else { // 连接结束
            sendHandlerMessage(601, null);
        }
    }

    /**
     * A new builder is made only when no dialog is showing; it can be cancelled with back but not
     * by touching outside. Exceptions, for example while the window is going away, are printed and
     * ignored.
     */
    public void showProgressDialog(String msg) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.updateMsg(msg);
            } else {
                progressDialog = new ProgressDialogBuilder(this, 0);
                progressDialog.show(this, msg);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The same flow as the String form, with an int message passed to the builder.
     */
    public void showProgressDialog(int msg) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.updateMsg(msg);
            } else {
                progressDialog = new ProgressDialogBuilder(this, 0);
                progressDialog.show(this, msg);
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless a dialog is showing, so repeated calls from many handler cases do no
     * harm.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult() arg1=" + resultCode + " arg0=" + requestCode);

        // A result code of -2 is ignored entirely, super included. Request code 100 reloads the
        // device list through 512 after 100 ms, and the two photo codes are passed on to
        // rightFragment.
        if (resultCode != -2) {
            super.onActivityResult(requestCode, resultCode, data);

            if (requestCode == 100) {
                sendHandlerMessageDelayed(512, 100);
            } else if (requestCode == RightFragment.CAMERA_WITH_DATA
                    || requestCode == RightFragment.PHOTO_PICKED_WITH_DATA) {
                rightFragment.onActivityResult(
                        requestCode, resultCode, data);
            }
        }
    }

    public void showMToast(String msg) {
        // mToast is created at the end of onCreate, so this relies on being called after that.
        mToast.toast(msg);
    }

}
