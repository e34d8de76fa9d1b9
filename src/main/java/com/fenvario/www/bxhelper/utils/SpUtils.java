/*
 * Thin wrappers over the private "config" SharedPreferences file, all going through sp. Writes use
 * apply, which updates memory at once and saves to disk in the background.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvario.www.bxhelper.MainApplication;

/**
 * SharedPreferences工具类。Fragment可能传入null，此时使用应用上下文
 */
public class SpUtils {
    private static final String NAME = "config";

    private static SharedPreferences sp(Context ctx) {
        // Falls back to MainApplication.mContext when ctx is null, so callers without a context
        // still reach the same file.
        return (ctx != null ? ctx : MainApplication.mContext).getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context ctx, String key, String defValue) {
        return sp(ctx).getString(key, defValue);
    }

    public static void putString(Context ctx, String key, String value) {
        sp(ctx).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        return sp(ctx).getBoolean(key, defValue);
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        sp(ctx).edit().putBoolean(key, value).apply();
    }

    public static void remove(Context ctx, String key) {
        // After removal, reads return the caller's default. LoginNot relies on this for the token
        // key.
        sp(ctx).edit().remove(key).apply();
    }
}
