/*
 * Validates "HH:mm"-style strings and converts them to a Calendar or to minutes of the day. Both
 * converters check the string with isDate first, and keep the current time when the check fails.
 */
package com.tw.dm.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class JudgeDateUtil {
    /**
     * 功能：判断字符串是否为日期格式
     * 
     * @param str_input
     * @param rDateFormat
     * @return
     */
    public static boolean isDate(String str_input, String rDateFormat) {  
        // null returns false. Non-lenient parsing rejects out-of-range fields such as "25:00", and
        // only the parse exception matters, since the formatted result is discarded. Text after a
        // valid prefix does not make parse fail.
        if (!isNull(str_input)) {  
            SimpleDateFormat formatter = new SimpleDateFormat(rDateFormat);
            formatter.setLenient(false);  
            try {  
                formatter.format(formatter.parse(str_input));  
            } catch (Exception e) {  
                return false;  
            }  
            return true;  
        }  
        return false;  
    } 
    
    
    /**
     * 描述：判断字符串是否为null.
     * @param str the String
     * @return boolean
     */
    public static boolean isNull(final String str) {
        if (str == null) {
            return true;
        }
        return false;
    }
    
    
    /**
    * 返回时间字符串的Calendar
    */
    public static Calendar getTheCalendar(String timeStr) {
        // Starts at the current date and time. A valid string replaces it with that time on 1
        // January 1970, the default date when SimpleDateFormat parses only hours and minutes.
        Calendar calendar = Calendar.getInstance();
        DateFormat dateFormat = new SimpleDateFormat("HH:mm");
        try {
            if (JudgeDateUtil.isDate(timeStr, "HH:mm")) {
                calendar.setTime(dateFormat.parse(timeStr));
            }
        } catch (Exception e) {
            LogUtil.e("getTheCalendar() e:" + e.toString());
        }
        
        return calendar;
    }
    
    
    /**
     * 返回时间字符串对应的当天分钟数
     */
     public static int getTheTime(String timeStr) {
         // The result is hours × 60 + minutes, so "08:30" gives 510. Invalid or null input yields
         // the current time's minutes.
         Calendar calendar = Calendar.getInstance();
         DateFormat dateFormat = new SimpleDateFormat("HH:mm");
         try {
             if (JudgeDateUtil.isDate(timeStr, "HH:mm")) {
                 calendar.setTime(dateFormat.parse(timeStr));
             }
         } catch (Exception e) {
             LogUtil.e("getTheCalendar() e:" + e.toString());
         }
         return (calendar.getTime().getHours() * 60 + calendar.getTime().getMinutes());
     }
}
