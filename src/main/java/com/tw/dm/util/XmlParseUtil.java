/*
 * Loads the province and city lists from XML files bundled in the app's assets into lists of
 * ProvinceCityInfo, using Android's pull parser. Both methods run the same loop. A START_TAG for
 * the target element creates an object and fills it from attributes read by position. The matching
 * END_TAG appends that object to the list and clears it. Any exception stops parsing, and the
 * method returns what was collected up to that point, possibly an empty list. The size is logged
 * in either case.
 */
package com.tw.dm.util;

import android.content.Context;
import android.util.Xml;

import com.tw.dm.bean.ProvinceCityInfo;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class XmlParseUtil {
	/**
	 * 读取城市 Cities.xml
	 */
	public static List<ProvinceCityInfo> parseCity(Context context){
		List<ProvinceCityInfo> list = new ArrayList<ProvinceCityInfo>();
		
		// A failure while opening or parsing jumps straight to the empty catch, so the caller
		// cannot tell a partial list from a complete one.
		try {
			InputStream is = context.getAssets().open("Cities.xml");
			DataInputStream dis = new DataInputStream(is);
			
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(dis, "UTF-8"); // 设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			ProvinceCityInfo cityInfo = null;
			// Each pass handles the current event and then advances with next(), so the loop ends
			// when the parser reports END_DOCUMENT.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("City")) {
						cityInfo = new ProvinceCityInfo();
						// Attributes are taken by index, not by name: index 1 is used as the city
						// and index 2 as the pId, and index 0 is not read. A City element with
						// fewer than three attributes throws here and ends the parse.
						cityInfo.setCity(parser.getAttributeValue(1));
						cityInfo.setpId(parser.getAttributeValue(2));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("City".equals(parser.getName())) {
						// The object is added only when the element closes, so any content nested
						// inside a City is passed over before the entry is stored.
						list.add(cityInfo);
						cityInfo = null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			dis.close();
		} catch (Exception e) {
		}
		LogUtil.d("parseCity="+list.size());
		return list;
	}
	
	/**
	 * 读取省份 Provinces.xml
	 */
	public static List<ProvinceCityInfo> parseProvince(Context context){
		List<ProvinceCityInfo> list = new ArrayList<ProvinceCityInfo>();
		
		try {
			InputStream is = context.getAssets().open("Provinces.xml");

			DataInputStream dis = new DataInputStream(is);
			
			XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
			parser.setInput(dis, "UTF-8"); // 设置输入流 并指明编码方式
			int eventType = parser.getEventType();
			ProvinceCityInfo provinceInfo = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					String name = parser.getName();
					if (name.equalsIgnoreCase("Province")) {
						provinceInfo = new ProvinceCityInfo();
						provinceInfo.setProvince(parser.getAttributeValue(1));
						// Provinces.xml is read in a different order from Cities.xml: index 0
						// gives the pId and index 1 gives the province name.
						provinceInfo.setpId(parser.getAttributeValue(0));
					}
					break;
				case XmlPullParser.END_TAG:
					if ("Province".equals(parser.getName())) {
						list.add(provinceInfo);
						provinceInfo = null;
					}
					break;
				default:
					break;
				}
				eventType = parser.next();
			}
			dis.close();
		} catch (Exception e) {
		}
		LogUtil.d("parseProvince="+list.size());
		return list;
	}
}
