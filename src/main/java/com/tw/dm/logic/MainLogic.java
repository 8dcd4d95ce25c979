/*
 * Shares data across screens: the current device and its cached status, the device, user and timer
 * lists, the delay settings, history series and messages. getIns creates the instance lazily, and
 * destroy drops it so that the next getIns returns a fresh, empty instance. The lists named in the
 * class comment have getters only and are changed in place, while historyMap and messageList can
 * be swapped through setters.
 */
package com.tw.dm.logic;

import com.tw.dm.bean.DelayInfo;
import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.bean.HistoryInfo;
import com.tw.dm.bean.MessageInfo;
import com.tw.dm.bean.TimerInfo;
import com.tw.dm.bean.User;
import com.tw.dm.bean.WorkStatusInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全局共享的数据。设备、用户、定时的列表只清空不替换（也用作同步锁）
 */
public class MainLogic {

	private static MainLogic ins;
	/**
	 * MRequestUtil builds every per-device path from this; while it is null those requests are not
	 * sent.
	 */
	private DeviceInfo deviceInfo;// 当前选中的设备
	private List<DeviceInfo> deviceList = new ArrayList<DeviceInfo>();
	private List<User> userList = new ArrayList<User>();
	/**
	 * Read by the toggle requests in MRequestUtil to choose the value they send; while it is null
	 * they send the "on" value.
	 */
	private WorkStatusInfo statusInfo;
	private long statusUpdateTime;// 状态更新时间，秒
	private String deviceId;// 下次刷新列表后要选中的设备
	private String productId;
	/**
	 * Never null within one instance; callers update its fields in place.
	 */
	private DelayInfo delayInfo = new DelayInfo();
	private List<TimerInfo> timerList = new ArrayList<TimerInfo>();
	/**
	 * Can be replaced through setHistoryMap, so code still holding the old map will not see
	 * entries added to the new one.
	 */
	private Map<String, HistoryInfo> historyMap = new HashMap<String, HistoryInfo>();
	private List<MessageInfo> messageList = new ArrayList<MessageInfo>();
	private String shareKey;
	private boolean holoMoving;

	public static MainLogic getIns() {
		if (ins == null) {
			ins = new MainLogic();
		}
		return ins;
	}

	/**
	 * Objects already fetched through the old instance still refer to its lists after this call.
	 */
	public static void destroy() {
		ins = null;
	}

	public DeviceInfo getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public List<DeviceInfo> getDeviceList() {
		return deviceList;
	}

	public List<User> getUserList() {
		return userList;
	}

	public WorkStatusInfo getStatusInfo() {
		return statusInfo;
	}

	public void setStatusInfo(WorkStatusInfo statusInfo) {
		this.statusInfo = statusInfo;
	}

	public long getStatusUpdateTime() {
		return statusUpdateTime;
	}

	public void setStatusUpdateTime(long statusUpdateTime) {
		this.statusUpdateTime = statusUpdateTime;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public DelayInfo getDelayInfo() {
		return delayInfo;
	}

	public List<TimerInfo> getTimerList() {
		return timerList;
	}

	public Map<String, HistoryInfo> getHistoryMap() {
		return historyMap;
	}

	public void setHistoryMap(Map<String, HistoryInfo> historyMap) {
		this.historyMap = historyMap;
	}

	public List<MessageInfo> getMessageList() {
		return messageList;
	}

	public void setMessageList(List<MessageInfo> messageList) {
		this.messageList = messageList;
	}

	public String getShareKey() {
		return shareKey;
	}

	public void setShareKey(String shareKey) {
		this.shareKey = shareKey;
	}

	public void setHoloMoving(boolean holoMoving) {
		this.holoMoving = holoMoving;
	}

}
