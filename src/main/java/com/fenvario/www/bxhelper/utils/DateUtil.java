/*
 * Date helpers built on Calendar and SimpleDateFormat with the device's default time zone and
 * locale. Each call creates its own formatter. Parse failures give false or 0 instead of throwing.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtil {

    /**
     * 格式化为 yyyy-MM-dd
     */
    public static String dateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * date 之前 day 天的日期（不修改 date）
     */
    public static Date getDateBefore(Date date, int day) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.DATE, -day);
        return c.getTime();
    }

    /**
     * 某年某月（1-12）的天数
     */
    public static int getDay(int year, int month) {
        Calendar c = Calendar.getInstance();
        // clear() drops the current time fields, so only the year and month set next decide the
        // result. For example, month 4 gives 30, and month 2 of a leap year gives 29.
        c.clear();
        c.set(year, month - 1, 1);
        return c.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * 开始时间不晚于结束时间时返回true，否则提示并返回false
     */
    public static boolean compareDate(String start, String end, Context ctx, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Equal times pass, because only a start strictly after the end fails.
            if (!format.parse(start).after(format.parse(end))) {
                return true;
            }
            // The toast appears only for a wrong order. A parse failure returns false with no
            // message.
            MessageUtils.showShortToast(ctx, "开始时间不能大于结束时间");
        } catch (ParseException ignore) {
        }
        return false;
    }

    /**
     * 两个日期相差的天数
     */
    public static long dateDiff(String start, String end, String pattern) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            // Rounding the millisecond difference divided by 86400000 absorbs a one-hour
            // daylight-saving shift. A start four days before the end gives 4, and the reverse
            // gives -4.
            return Math.round((format.parse(end).getTime() - format.parse(start).getTime()) / 86400000.0);
        } catch (ParseException e) {
            return 0;
        }
    }

    /**
     * 两个 yyyy-MM 相差的月数
     */
    public static int dateDiffMonth(String start, String end) {
        // The year is read from characters 0-3 and the month from 5-6, so input must be in yyyy-MM
        // form. For example, years one apart with months 11 and 02 give 1*12 + 2 - 11 = 3.
        return (Integer.parseInt(end.substring(0, 4)) - Integer.parseInt(start.substring(0, 4))) * 12
                + Integer.parseInt(end.substring(5, 7)) - Integer.parseInt(start.substring(5, 7));
    }

    /**
     * 当前月份加 n 个月，格式 yyyy-MM
     */
    public static String monthDiff(int n) {
        Calendar c = Calendar.getInstance();
        // Calendar carries into the year as needed, so n = -1 in January gives December of the
        // previous year.
        c.add(Calendar.MONTH, n);
        return new SimpleDateFormat("yyyy-MM").format(c.getTime());
    }
}
