/*
 * Formats epoch-millisecond timestamps as text with SimpleDateFormat in the Chinese locale and the
 * device's default time zone. dateToString(long) uses a default pattern, and the two pattern
 * fields are offered to callers for time-only or month-day output.
 */
package com.fenvario.www.bxhelper.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间解析和时间格式转换工具类
 */

public class TimeUtils {

    public static String dateFormat_day = "HH:mm";
    public static String dateFormat_month ="MM-dd";

    public static String dateToString(long time) {
        // Example: 1493734337000 on a UTC+8 device gives "2017.05.02 22:12".
        return dateToString(time,"yyyy.MM.dd HH:mm");
    }

    /***
     * 转换时间
     * @param time 时间 :Date(1493734337000)
     * @param pattern 时间格式
     * @return 按 pattern 格式化后的时间
     */
    public static String dateToString(long time,String pattern) {
        Date date=new Date(time);
        // A new formatter is built on each call because SimpleDateFormat is not thread-safe.
        SimpleDateFormat sf = new SimpleDateFormat(pattern, Locale.CHINA);
        return sf.format(date);
    }

}
