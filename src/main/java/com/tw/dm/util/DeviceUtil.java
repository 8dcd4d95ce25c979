/*
 * Static device helpers that read system services through the application instance from
 * AppApplication.getIns(). They cover network state, Wi-Fi SSID, vibration, alarms, display
 * metrics, bitmap size, time zone and SMS. No helper keeps state between calls, so they can be
 * called in any order.
 */
package com.tw.dm.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.widget.Toast;

import com.tw.dm.AppApplication;

import java.io.ByteArrayOutputStream;
import java.util.Date;

public class DeviceUtil {
	/**
	 * 判断网络是否连接
	 * @return
	 */
	public static boolean isNetworkConnected() {  
        ConnectivityManager mConnectivityManager = (ConnectivityManager) AppApplication.getIns().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives null and therefore false. Otherwise the result is the active
        // network's isAvailable().
        NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
        if (mNetworkInfo != null) {  
            return mNetworkInfo.isAvailable();  
        }
        return false;  
    } 
	/**
     * 生成图片二进制流,检查图片大小，方便进行网络传输
     * 
     * @param bitmap
     * @return
     */
    public static long getBitmapLen(Bitmap bitmap){

    	// A null bitmap counts as 0 bytes.
    	if(bitmap==null){    		
    		return 0;
    	}
    	
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
    	// Encoding at JPEG quality 100 measures the compressed size, not the in-memory pixel size,
    	// and re-encodes the whole image on every call.
    	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
    	byte[] imageInByte = baos.toByteArray();
    	return imageInByte.length;
    }
    
	/**
	 * 回收图片
	 * @param bitmap
	 */
    public static void recycleBitmap(Bitmap bitmap) {
        // Skipping null and already-recycled bitmaps lets callers call this more than once on the
        // same bitmap.
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
    
    private static void setAlam(String text, long time, String id) {
    	// A null id becomes "0". A non-numeric id makes Integer.valueOf throw
    	// NumberFormatException.
    	if (id == null) {
    		id = "0";
    	}
        AlarmManager am = (AlarmManager) AppApplication.getIns().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent("com.tengwang.chezhangguan.notice");
        intent.putExtra("text", text);
        // The id is the request code, so alarms with different ids get separate PendingIntents.
        // With flags 0, a repeated id returns the existing PendingIntent, and set() replaces that
        // alarm's time.
        PendingIntent pi = PendingIntent.getBroadcast(AppApplication.getIns(), Integer.valueOf(id), intent, 0);
        // RTC_WAKEUP takes time as wall-clock milliseconds and wakes the device when the alarm
        // fires.
        am.set(AlarmManager.RTC_WAKEUP, time, pi);
    }
    
    public static int getPix(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        // Only the display width in pixels is returned. Use getDisplayMetrics for height and
        // density.
        return dm.widthPixels;
    }
    
    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);

        return dm;
    }
    
    public static boolean isWifi() {
    	boolean wifiNetwork = false;
    	ConnectivityManager conMan = (ConnectivityManager) AppApplication.getIns().getSystemService(Activity.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	if(netInfo != null){
    		NetworkInfo.State wifi = netInfo.getState();
	    	// CONNECTING counts as Wi-Fi too, so this can be true before traffic can flow. is3G
	    	// applies the same rule to the mobile network.
	    	if (wifi == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTING) {   
	    	        wifiNetwork = true ;
	    	    }
	    	}
    	return wifiNetwork;
    }
    
    public static boolean is3G() {
    	boolean mobileNetwork = false;
    	ConnectivityManager conMan = (ConnectivityManager) AppApplication.getIns().getSystemService(Activity.CONNECTIVITY_SERVICE);
    	NetworkInfo netInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	if(netInfo != null){  
    		NetworkInfo.State mobile = netInfo.getState();
	    	if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING) {   
	    		mobileNetwork = true ;
	    	    }
	    	}
    	return mobileNetwork;
    }
    
    /**
     * Synchronized on the class, so concurrent callers start their 80 ms vibrations one after
     * another.
     */
    public static synchronized void vibrate() {
		Vibrator vibrator = (Vibrator) AppApplication.getIns().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(80);
	}
    /**
	 * 获取SSID
	 * @param context
	 * @return
	 */
	public static String getSsid(Context context) {
	    WifiManager mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = mWifiManager.getConnectionInfo();
		// Surrounding quotes are removed first. The "<unknown ssid>" value and null are both
		// returned as "".
		String ssid = StringUtil.removeSSIDQuotes(wifiInfo.getSSID());
		if ("<unknown ssid>".equals(ssid) || ssid == null) {
			ssid = "";
		}

		return ssid;
	}
	/**
     * 获取当前时区相对UTC的小时数
     * @return
     */
    public static float getCurTimeZone() {
        Date dbt = new Date();

        // getTimezoneOffset is UTC minus local time in minutes, hence the negation. Partial hours
        // are kept, e.g. UTC+5:30 gives -330, which becomes 5.5.
        int time = dbt.getTimezoneOffset() * -1;
        // Minutes become milliseconds and are then divided by milliseconds per hour. For example,
        // 480 minutes becomes 28,800,000 ms and then 8.0.
        int hourtime = time * 60 * 1000;
        Float f_hourtime = hourtime / (float) (3600 * 1000);
        return f_hourtime;
    }
    /**
	 * 发送短信
	 * @param telephone  接受者的电话
	 * @param smsBody  短信内容
	 */
	public static void sendSMS(String telephone,String smsBody,Activity act){
		    
		    // Opens the SMS compose screen with the number and body filled in, so the user sends
		    // the message.
		    Intent intent=new Intent(Intent.ACTION_VIEW);
		    intent.putExtra("sms_body", smsBody); 
		    intent.setType("vnd.android-dir/mms-sms");
		    intent.setData(Uri.parse("content://mms-sms/"+telephone));
		    act.startActivity(intent);
		    
		    String SENT_SMS_ACTION = "SENT_SMS_ACTION";   
		    Intent sentIntent = new Intent(SENT_SMS_ACTION);   
		    PendingIntent sendIntent=PendingIntent.getBroadcast(act, 0, sentIntent, 0);  
		    // The receiver on act toasts only when the result code is RESULT_OK, and ignores other
		    // codes.
		    act.registerReceiver(new BroadcastReceiver()   
		    {     
		        @Override   
		        public void onReceive(Context context, Intent intent)   
		        {      
		            
		            switch (getResultCode())   
		            {   
		            case Activity.RESULT_OK:  
		                
		                Toast.makeText(act, "短信发送成功", Toast.LENGTH_SHORT).show();  
		                break;   
		           
		            default:   
		                break;   
		            }   
		        }   
		    }, new IntentFilter(SENT_SMS_ACTION));   
	}
}
