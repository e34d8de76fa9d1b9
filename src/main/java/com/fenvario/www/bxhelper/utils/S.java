/*
 * Treats null, empty and whitespace-only strings alike as missing.
 */
package com.fenvario.www.bxhelper.utils;

public class S {

    public static boolean isNull(String s) {
        return s == null || s.trim().isEmpty();
    }
}
