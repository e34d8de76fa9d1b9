/*
 * Null-tolerant string checks, plus a null-to-empty conversion.
 */
package com.fenvario.www.bxhelper.utils;

public class StringUtils {

    /**
     * 大陆手机号：1开头的11位数字
     */
    public static boolean isPhoneNumberValid(String s) {
        // matches requires the whole string to fit: 1, then a digit from 3 to 9, then nine more
        // digits, which makes exactly 11.
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    public static boolean isNumber(String s) {
        // Accepts digits only, at least one, so "" and "-1" fail.
        return s != null && s.matches("\\d+");
    }

    public static String nonNull(String s) {
        return s == null ? "" : s;
    }
}
