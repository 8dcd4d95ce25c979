/*
 * Independent static helpers for strings and numbers: emptiness checks, chunking, regex extraction
 * and validation, full-width conversion, distance and clock formatting, angle math, host:port
 * splitting and rounding. The only shared state is the SDK constant that removeSSIDQuotes compares
 * with.
 */
package com.tw.dm.util;

import android.location.Location;
import android.os.Build;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	/**
	 * Compared with Build.VERSION.SDK_INT in removeSSIDQuotes.
	 */
	private static final int BUILD_VERSION_JELLYBEAN = 17;
	public static boolean isStringEmpty(String str){
		// Only null and "" count as empty, so a whitespace-only string is not empty.
		return str == null || "".equals(str);
	}

	/**
	 * Splits str into pieces of pageCount characters, and the last piece takes the remainder. For
	 * example, length 10 with pageCount 4 gives pieces of 4, 4 and 2. Empty input, pageCount 0 and
	 * negative pageCount all return null, since the exception is thrown before arr is assigned and
	 * is caught.
	 */
	public static String []  getArr(String str,int pageCount) {
		String []  arr = null;
		if(!StringUtil.isStringEmpty(str)){
			
		    try {
			    int length = str.length();
			    int page = length / pageCount;
	            
	            if (str.length() % pageCount != 0) {
	                page+=1;
	            }

	            arr = new String[page];

	            for (int i = 0; i < page; i++) { 
	                
	                if (i < (page - 1)) {
	                    arr[i] = str.substring(i * pageCount, (i + 1) * pageCount);
	                } else {
	                    arr[i] = str.substring(i * pageCount, length);
	                }
	            }
            } catch (Exception e) {
                LogUtil.e("StringUtil getArr() e " + e.toString());
            }	
		}
		return arr;
	}
	
	public static List<String> getImgUrl (String pageContent) {
		
		String regex1 = "http://.{0,}?\\.[jGpP][pPnN][gG]";

        Pattern pattern = Pattern.compile(regex1);
        Matcher m = pattern.matcher(pageContent);
        List<String> list = new ArrayList<String>();
        while(m.find())
        {
            list.add(m.group());
        }
        
        return list;
        
	}

    /**
     * 全角字符转换为半角
     * 
     * @param input
     * @return
     */
    public static String toDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            // 12288 is the ideographic space, and it becomes an ASCII space. Characters 65281 to
            // 65374 move down by 65248 into ASCII 33 to 126, so 65313 becomes 65 ('A').
            if (c[i] == 12288) {
                c[i] = (char) 32;

                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }
    
    public static String removeImgTag(String inputStr) {
		String regEx = "<img[^>]+>";
		Pattern pat = Pattern.compile(regEx);
		Matcher mat = pat.matcher(inputStr);
		StringBuffer result = new StringBuffer(inputStr);
		  // Every text equal to a matched tag is removed from the whole result, so repeated
		  // identical tags disappear together.
		  while (mat.find()) {
		   String imgTag = mat.group();
		   result = new StringBuffer(result.toString().replace(imgTag, ""));
		  }
		
		  return result.toString();
		 }
    
    /**
	 * 检测手机号是否合法
	 */
	public static boolean matchPhone(String phone) {
		final String PHONE_REGEX = "(13|14|15|18)\\d{9}";
		// matches() needs the whole string to be 11 digits starting with 13, 14, 15 or 18.
		return phone.matches(PHONE_REGEX);
	}

	/**
	 * 检测邮箱是否合法
	 */
	public static boolean matchMail(String mail) {
		final String MAIL_REGEX = "^[a-zA-Z0-9_.]+@[a-z|A-Z|0-9|-]+(\\.[a-z|A-Z]+){1,2}$";
		return mail.matches(MAIL_REGEX);
	}
	
	/**
	 * 计算距离
	 * @param lat1
	 * @param lon1
	 * @param lat2
	 * @param lon2
	 * @return
	 */
	public static String getDistance(double lat1, double lon1, double lat2, double lon2) {
		String s = "";
		try {
			float[] results = new float[1];
			// The distance in metres is divided by 1000 and formatted with at most one decimal in
			// the default locale, so 1234 m gives "1.2". Any exception leaves "".
			Location.distanceBetween(lat1, lon1, lat2, lon2, results);
			NumberFormat f = NumberFormat.getInstance();
			f.setMaximumFractionDigits(1);
			s = f.format(results[0]/1000);
		} catch (Exception e) {
			
		}
		return s;
	}

	/**
	 * 得到时间字符串
	 * @param time 分钟数
	 * @return
	 */
	public static String getTimeStr(int time) {
	    // Wraps by 24 hours only once, e.g. 1500 gives "01:00" and -90 gives "22:30".
	    int hour = time < 0 ? (time - 59) / 60 : time / 60;
	    if (hour >= 24) {
	        hour = hour - 24;
	    } else if (hour < 0) {
	        hour = hour + 24;
	    }
	    hour = Math.abs(hour);
	    // Adding 60 before the second modulo keeps negative minutes within 0 to 59, so -90 gives
	    // (-30 + 60) % 60 = 30.
	    int min = (time % 60 + 60) % 60;
	    min = Math.abs(min);
	    
	    String hourStr = "" + hour;
	    String minStr = "" + min;
	    
	    if (hour < 10) {
	        hourStr = "0" + hourStr;
	    }
	    if (min < 10) {
	        minStr = "0" + minStr;
	    }
	    return hourStr + ":" + minStr;
	}
	
	public static int getHourStr(int time) {
        // Uses the same floored, once-wrapped hour as getTimeStr, and getMinutesStr uses the same
        // minute, both returned as ints instead of padded text.
        int hour = time < 0 ? (time - 59) / 60 : time / 60;
        if (hour >= 24) {
            hour = hour - 24;
        } else if (hour < 0) {
            hour = hour + 24;
        }
        hour = Math.abs(hour);
        return hour;
    }
	
	public static int getMinutesStr(int time) {
        int min = (time % 60 + 60) % 60;
        min = Math.abs(min);
        return min;
    }
	
	public static double turnAngle(float x1, float y1, float x2,float y2,float x3, float y3){
	    // The result is the counter-clockwise angle at (x2, y2) from the ray towards point 1 to
	    // the ray towards point 3, in degrees within [0, 360). For example, (1,0), (0,0), (0,1)
	    // gives 90 − 0 = 90.
	    double angle1 = Math.atan2(y1 - y2, x1 - x2) * 180 / Math.PI;
	    double angle2 = Math.atan2(y3 - y2, x3 - x2) * 180 / Math.PI;
	    double angle = angle2-angle1;
	    angle = (360 + angle) % 360;
	    return angle;
	}
	
	/**
	 * 分离ip和port
	 * @param ipAddr
	 * @return
	 */
	public static String[] getIpAddr(String ipAddr) {
	    String []addr = null;
        
        // Splits at the first colon, so "host:80" gives ["host", "80"]. Null, empty input or an
        // empty host part returns null. Input without ":" makes substring throw
        // StringIndexOutOfBoundsException.
        if (StringUtil.isStringEmpty(ipAddr)) {
            addr = null;
            return addr;
        } else {
            addr = new String[2];
        }
        String ip = ipAddr.substring(0, ipAddr.indexOf(":"));
        if (StringUtil.isStringEmpty(ip)) {
            addr = null;
            return addr;
        } else {
           addr[0] = ip; 
        }
        
        addr[1] = ipAddr.substring(ipAddr.indexOf(":") + 1);
        
        return addr;
	}
	
	public static double getD(double d){
        // Divides by 30 and rounds to two decimals with DecimalFormat's HALF_EVEN, so 100 gives
        // 3.33. US symbols keep the dot that Double.valueOf needs, whatever the device locale.
        DecimalFormat df=new DecimalFormat("########0.00", new DecimalFormatSymbols(Locale.US));
        String result= df.format(d/30.0);
        return Double.valueOf(result);
	}
	
    public static String removeSSIDQuotes(String connectedSSID) {
        // Strips one pair of surrounding double quotes on SDK 17 and above. Older versions return
        // the value unchanged.
        if (Build.VERSION.SDK_INT >= BUILD_VERSION_JELLYBEAN && connectedSSID.startsWith("\"") && connectedSSID.endsWith("\"")) {
            connectedSSID = connectedSSID.substring(1, connectedSSID.length() - 1);
        }

        return connectedSSID;
    }
    
    /**
     * 获取当前时区相对UTC的小时数
     * @return
     */
    public static float getCurTimeZone() {
        Date dbt = new Date();    
          
        // Same computation as DeviceUtil.getCurTimeZone.
        int time = dbt.getTimezoneOffset() * -1;
        int hourtime = time * 60 * 1000;
        Float f_hourtime = hourtime / (float)(3600 * 1000);    
              
        return f_hourtime;
    }
    
    /**
     * 返回两位小数
     * @param f
     * @return
     */
    public static float getTwoPoint(float f) {
    	// Rounds to two decimals using US symbols so Float.valueOf can parse the text in any
    	// locale. For example, 2.5f gives "2.50" and then 2.5.
    	DecimalFormat fnum = new DecimalFormat("##0.00", new DecimalFormatSymbols(Locale.US));
    	String dd = fnum.format(f);
        return Float.valueOf(dd);
    }
    
    
    // 返回 MM-dd HH:mm 格式的时间字符串
    public static String getTimeStrByLong(long time)
    {
        Timestamp tt = new Timestamp(time);
        // Timestamp.toString uses the yyyy-mm-dd hh:mm:ss.f form in the default time zone, and
        // characters 5 to 15 of it are the month-day and hour-minute part.
        return String.valueOf(tt).substring(5, 16);
  }
}
