/*
 * Holds static helpers that read and change the shared device, timer and user lists kept by
 * MainLogic, plus small conversions. Methods that touch the device or timer list lock on that list
 * object, so other code changing those lists must lock on the same object for the locks to help.
 * The remaining helpers turn a repeat byte into a readable day list, decide from ConfigApp whether
 * the stored token is still inside its lifetime, and reverse arrays in place.
 */
package com.tw.dm.logic;

import com.tw.dm.AppApplication;
import com.tw.dm.R;
import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.bean.TimerInfo;
import com.tw.dm.bean.User;
import com.tw.dm.module.DmModuleUtil;
import com.tw.dm.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DataHandle {


	/**
	 * Returns a new list holding the devices whose ssid is not empty; the shared list itself is
	 * not changed.
	 */
	public static List<DeviceInfo> findSsid() {
		List<DeviceInfo> mSsidList = new ArrayList<DeviceInfo>();
		synchronized (MainLogic.getIns().getDeviceList()) {
			int size = MainLogic.getIns().getDeviceList().size();
			for (int i = 0; i < size; i++) {
				if (!StringUtil.isStringEmpty(MainLogic.getIns().getDeviceList().get(i).getSsid())) {
					mSsidList.add(MainLogic.getIns().getDeviceList().get(i));
				}
			}
		}
		return mSsidList;
	}

	/**
	 * Removes only the first timer whose id equals the given one; the break stops the loop right
	 * after the removal, before the shrunken list can be read past its end.
	 */
	public static void timerDelete(TimerInfo mInfo) {
		synchronized (MainLogic.getIns().getTimerList()) {
			int size = MainLogic.getIns().getTimerList().size();

			for (int i = 0; i < size; i++) {
				TimerInfo info = MainLogic.getIns().getTimerList().get(i);

				if (mInfo.getId() == info.getId()) {
					MainLogic.getIns().getTimerList().remove(i);
					break;
				}
			}
		}
	}

	/**
	 * Gives the timer an id one above the largest id in the list, counting from 0. For example,
	 * ids 3 and 7 give 8, and an empty list gives 1.
	 */
	public static void timerSetId(TimerInfo mInfo) {
		synchronized (MainLogic.getIns().getTimerList()) {
			int size = MainLogic.getIns().getTimerList().size();
			int temp = 0;
			for (int i = 0; i < size; i++) {
				TimerInfo info = MainLogic.getIns().getTimerList().get(i);

				if (temp < info.getId()) {
					temp = info.getId();
				}
			}
			temp += 1;
			mInfo.setId(temp);
			System.out.println("temp==" + temp);
		}
	}

	/**
	 * Checks the repeat byte against 1, 2, 4, 8, 16, 32 and 64 in turn, and for each match appends
	 * one day label followed by ", ". For example, matches on 2 and 4 append two labels, and the
	 * last branch then cuts the trailing ", ".
	 */
	public static String gainWeekStr(byte repeat) {
		StringBuffer sb = new StringBuffer();
		if (DmModuleUtil.isRepeat(repeat, (byte) 1)) {
			sb.append(AppApplication.getIns().getString(R.string.ri));
			sb.append(", ");
		}
		if (DmModuleUtil.isRepeat(repeat, (byte) 2)) {
			sb.append(AppApplication.getIns().getString(R.string.yi));
			sb.append(", ");
		}
		if (DmModuleUtil.isRepeat(repeat, (byte) 4)) {
			sb.append(AppApplication.getIns().getString(R.string.er));
			sb.append(", ");
		}
		if (DmModuleUtil.isRepeat(repeat, (byte) 8)) {
			sb.append(AppApplication.getIns().getString(R.string.san));
			sb.append(", ");
		}
		if (DmModuleUtil.isRepeat(repeat, (byte) 16)) {
			sb.append(AppApplication.getIns().getString(R.string.si));
			sb.append(", ");
		}
		if (DmModuleUtil.isRepeat(repeat, (byte) 32)) {
			sb.append(AppApplication.getIns().getString(R.string.wu));
			sb.append(", ");
		}
		if (DmModuleUtil.isRepeat(repeat, (byte) 64)) {
			sb.append(AppApplication.getIns().getString(R.string.liu));
			sb.append(", ");
		}
		// a length of 21 means all seven days were appended
		if (sb.length()==21) {
			sb.delete(0, 21);
			sb.append(AppApplication.getIns().getString(R.string.meitian));
		} else if (sb.length()==0) {
			sb.append(AppApplication.getIns().getString(R.string.wu_));
		} else {
			sb.delete(sb.length() - 2, sb.length());
		}
		
		return sb.toString();
	}

	/**
	 * Copies the power value from the current status into the device in the shared list that has
	 * the same device id and product id as the current device. It does nothing if there is no
	 * current device, either id is empty, or there is no status.
	 */
	public static void goLeftRefresh() {
		DeviceInfo info = MainLogic.getIns().getDeviceInfo();
		if (info == null || StringUtil.isStringEmpty(info.getDeviceId()) || StringUtil.isStringEmpty(info.getProductId()) || MainLogic.getIns().getStatusInfo()==null) {
			return;
		}
		synchronized (MainLogic.getIns().getDeviceList()) {
			int size = MainLogic.getIns().getDeviceList().size();
			for (int i = 0; i < size; i++) {
				DeviceInfo mInfo = MainLogic.getIns().getDeviceList().get(i);
				if (info.getDeviceId().equals(mInfo.getDeviceId()) && info.getProductId().equals(mInfo.getProductId())) {
					mInfo.setPower(MainLogic.getIns().getStatusInfo().getPower());
					break;
				}
			}
		}
	}
	
	/**
	 * True once the login time plus the expiry (in seconds, times 1000) has passed, or when no
	 * access token is stored. For example, a login at 1,000,000 ms with an expiry of 3600 runs out
	 * after 4,600,000 ms.
	 */
	public static boolean isTaoBaoTokenNo() {
		long taoBaoExpire = ConfigApp.getTaoBaoExpire();
		long taoBaoLoginTime = ConfigApp.getTaoBaoLoginTime();
		
		long now = System.currentTimeMillis();
		boolean ret = (now - taoBaoLoginTime-1000L*taoBaoExpire>0?true:false)||StringUtil.isStringEmpty(ConfigApp.getTaoBaoAccessToken());
		return ret;
	}
	
	/**
	 * True only while the current time is strictly before the expiry moment, the token is not
	 * empty, and a login time has been stored. When exactly at the expiry moment, this method and
	 * isTaoBaoTokenNo both return false.
	 */
	public static boolean isTaoBaoTokenOk() {
		long taoBaoExpire = ConfigApp.getTaoBaoExpire();
		long taoBaoLoginTime = ConfigApp.getTaoBaoLoginTime();
		long now = System.currentTimeMillis();
		boolean ret = (now - taoBaoLoginTime-1000L*taoBaoExpire<0?true:false)&&!StringUtil.isStringEmpty(ConfigApp.getTaoBaoAccessToken())&&taoBaoLoginTime!=0;
		return ret;
	}
	/**
	 * Reverses the array in place by swapping from both ends toward the middle; with an odd length
	 * the middle element stays put, so {1,2,3} becomes {3,2,1}.
	 */
	public static void descFloatArray(float[] a) {
		float tempf = 0;
		int s = a.length / 2;
		for (int i = 0; i < s; i++) {
			tempf = a[i];
			a[i] = a[a.length - 1 - i];
			a[a.length - 1 - i] = tempf;
		}
	}
	public static void descIntArray(int[] a) {
		int tempf = 0;
		int s = a.length / 2;
		for (int i = 0; i < s; i++) {
			tempf = a[i];
			a[i] = a[a.length - 1 - i];
			a[a.length - 1 - i] = tempf;
		}
	}
	public static void descLongArray(long[] a) {
		long tempf = 0;
		int s = a.length / 2;
		for (int i = 0; i < s; i++) {
			tempf = a[i];
			a[i] = a[a.length - 1 - i];
			a[a.length - 1 - i] = tempf;
		}
	}

	/**
	 * Returns null when there is no current device or either of its ids is empty. Otherwise it
	 * returns a new list of the users whose device id and product id both match, which may be
	 * empty. The user list is read here without a lock.
	 */
	public static List<User> getUserByDevice() {
		List<User> list = null;
		DeviceInfo info = MainLogic.getIns().getDeviceInfo();
		if (info == null || StringUtil.isStringEmpty(info.getDeviceId()) || StringUtil.isStringEmpty(info.getProductId())) {
			return null;
		}
		int size = MainLogic.getIns().getUserList().size();
		list = new ArrayList<User>();
		for (int i = 0; i < size; i++) {
			if (info.getDeviceId().equals(MainLogic.getIns().getUserList().get(i).getDeviceId()) && info.getProductId().equals(MainLogic.getIns().getUserList().get(i).getProductId())) {
				list.add(MainLogic.getIns().getUserList().get(i));
			}
		}
		return list;
	}
}
