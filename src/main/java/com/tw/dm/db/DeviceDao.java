/*
 * Reads and deletes rows of the device table through the handle from
 * SQLiteDatabaseDb.getIns().getDb(). Each method first checks that handle for null and then does
 * nothing, or has query return null, so a caller can tell a missing database (null) from a table
 * with no usable rows (empty list). query turns rows into DeviceInfo objects, and the del
 * overloads remove every row, the rows of one sn, or the rows of one sn with a given opstatus.
 */
package com.tw.dm.db;

import android.database.Cursor;

import com.tw.dm.bean.DeviceInfo;
import com.tw.dm.util.LogUtil;
import com.tw.dm.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class DeviceDao {

	public static void del() {
		if (SQLiteDatabaseDb.getIns().getDb()==null) {
			return;
		}
		// The " 1=1" clause matches every row, so this call empties the table.
		SQLiteDatabaseDb.getIns().getDb().delete(SQLiteDatabaseDb.TABLE_DEVICE,
				" 1=1", null);
	}
	
	

	public static void del(String sn) {
		// An sn that StringUtil reports as empty returns early, so no delete is issued.
		if (SQLiteDatabaseDb.getIns().getDb()==null||StringUtil.isStringEmpty(sn)) {
			return;
		}
		SQLiteDatabaseDb.getIns().getDb().delete(SQLiteDatabaseDb.TABLE_DEVICE,
				" sn = ?", new String[] { sn });
	}
	
	public static void del(String sn,int opstatus) {
		if (SQLiteDatabaseDb.getIns().getDb()==null||StringUtil.isStringEmpty(sn)) {
			return;
		}
		// A row is deleted only when both its sn and its opstatus match.
		SQLiteDatabaseDb.getIns().getDb().delete(SQLiteDatabaseDb.TABLE_DEVICE,
				" sn = ? and opstatus ="+opstatus, new String[] { sn });
	}

	public static List<DeviceInfo> query() {
		List<DeviceInfo> list = null;
		if (SQLiteDatabaseDb.getIns().getDb()==null) {
			return list;
		}
		list = new ArrayList<DeviceInfo>();
		Cursor c = null;
		try {
			DeviceInfo mInfo = null;
			c = SQLiteDatabaseDb.getIns().getDb().query(SQLiteDatabaseDb.TABLE_DEVICE, null, null, null, null, null, null);
			StringBuffer sb = new StringBuffer();
			while (c.moveToNext()) {
				int op = c.getInt(c.getColumnIndex("opstatus"));
				// Rows whose opstatus is 1 are skipped and never reach the returned list.
				if (op==1) {
		    		continue;
		    	}
				mInfo = new DeviceInfo();
				mInfo.setSn(c.getString(c.getColumnIndex("sn")));
				mInfo.setMac(c.getString(c.getColumnIndex("mac")));
				mInfo.setIp(c.getString(c.getColumnIndex("ip")));
				// A null name is stored as "" so callers get a non-null name.
				mInfo.setName(c.getString(c.getColumnIndex("name"))==null?"":c.getString(c.getColumnIndex("name")));
				mInfo.setAuthorCode(c.getString(c.getColumnIndex("authorcode")));
				mInfo.setToken(c.getString(c.getColumnIndex("token")));
				LogUtil.d("DeviceDao query()" + mInfo);
				sb.append(mInfo.getSn());
				sb.append(",");
				list.add(mInfo);
			}
			LogUtil.d("DeviceDao query(list) e:" + sb.toString()+" | "+list);
		} catch (Exception e) {
			// On an exception the rows read so far stay in the list, and that partial list is
			// returned.
			LogUtil.e("DeviceDao query(list) e:" + e.toString());
		} finally {
			if (c != null) {
				c.close();
				c = null;
			}
		}
		return list;

	}
	
}
