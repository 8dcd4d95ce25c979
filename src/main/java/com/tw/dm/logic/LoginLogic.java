/*
 * Keeps the state used to move device records from the local table to the server after login.
 * synLocalDevice drains the local table into a map keyed by sn and requests a device id for each
 * sn. synDevice then sends a sync request for every entry whose id has arrived and removes it from
 * the map. The deviceSize, isSyning and synCount values are kept for the code that waits for those
 * replies, and destroy drops the whole instance.
 */
package com.tw.dm.logic;

import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.db.DeviceDao;
import com.tw.dm.listener.MCallback;
import com.tw.dm.network.MRequestUtil;
import com.tw.dm.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginLogic {

	private static LoginLogic ins;
	/**
	 * Pending devices by sn; an entry stays here until its device id is filled in and synDevice
	 * sends it.
	 */
	private Map<String, DeviceInfo> map = new HashMap<String, DeviceInfo>();
	private String curSn;

	private int deviceSize;
	private boolean isSyning;
	private int synCount;

	public int getDeviceSize() {
		return deviceSize;
	}

	public void setDeviceSize(int deviceSize) {
		this.deviceSize = deviceSize;
	}

	public boolean isSyning() {
		return isSyning;
	}

	public void setSyning(boolean isSyning) {
		this.isSyning = isSyning;
	}

	public int getSynCount() {
		return synCount;
	}

	public void setSynCount(int synCount) {
		this.synCount = synCount;
	}

	public static LoginLogic getIns() {
		if (ins == null) {
			ins = new LoginLogic();
		}
		return ins;
	}

	public void synLocalDevice(MCallback mc) {
		// DeviceDao.query already leaves out rows with opstatus 1, so those rows are neither
		// synced nor deleted here.
		List<DeviceInfo> list = DeviceDao.query();
		if (list == null || list.size()==0) {
			return;
		}
		// 同步完 (1120 计数到 deviceSize) 之前登录等待
		setDeviceSize(list.size());
		setSyning(true);
		for (int i = 0; i < list.size(); i++) {
			String sn = list.get(i).getSn();
			// A repeated sn overwrites the earlier map entry but still sends its own request and
			// counts toward deviceSize.
			map.put(sn, list.get(i));
			MRequestUtil.reqGetDeviceIdBySn(mc,sn);
			// The local row is deleted as soon as its request is sent, so the map entry becomes
			// the only copy of that device's data in this flow.
			DeviceDao.del(sn);
		}
	}

	public void synDevice(MCallback mc) {
		// 几台设备的1119回复可能都到了才处理（curSn 只剩最后一台），凡已取到 id 的都同步
		for (String sn : new ArrayList<String>(map.keySet())) {
			DeviceInfo info = map.get(sn);
			if (!StringUtil.isStringEmpty(info.getDeviceId())) {
				MRequestUtil.reqSynDevice(mc, sn, info.getDeviceId(),
						info.getProductId(), info.getName());
				map.remove(sn);
			}
		}
		curSn = "";
	}

	public void addSynCount() {
		synCount+=1;
	}
	public Map<String, DeviceInfo> getMap() {
		return map;
	}

	
	public void setCurSn(String curSn) {
		this.curSn = curSn;
	}

	public String getCurSn() {
		return curSn;
	}

	/**
	 * Sets the map to null, so this instance is unusable afterward; in this file only destroy
	 * calls clear, and destroy then discards the instance.
	 */
	public void clear() {
		map.clear();
		map = null;
	}

	/**
	 * After this call the next getIns creates a new instance with an empty map and reset counters.
	 */
	public static void destroy() {
		if (ins != null) {
			ins.clear();
			ins = null;
		}
	}

}
