/*
 * Builds a device label by joining Build.MANUFACTURER and Build.MODEL with a space.
 */
package com.fenvario.www.bxhelper.utils;

import android.os.Build;

public class PhoneInfoUtil {

    /**
     * 设备名称，如 "Xiaomi MI 8"
     */
    public static String getDnName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }
}
