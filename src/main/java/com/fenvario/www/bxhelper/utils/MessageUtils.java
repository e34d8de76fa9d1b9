/*
 * Wraps CustomToast so callers pick long or short duration by method and pass either a resource id
 * or text. Every exception is swallowed, so a failed toast never reaches the caller.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * @机能:用于弹出TOAST信息给用户
 * @入口数据: 1.显示信息的activity上下文 显示的字符串/字符串ID
 */
public class MessageUtils {
    public static void showLongToast(Context activity, int id) {
        try{
            CustomToast.showToast(activity, id, Toast.LENGTH_LONG);
        }catch (Exception ignore){}
    }

    public static void showShortToast(Context activity, int id) {
        try{
            CustomToast.showToast(activity, id, Toast.LENGTH_SHORT);
        }catch (Exception ignore){}
    }

    public static void showLongToast(Context activity, String msg) {
        try{
            // An empty message shows nothing, and a null message throws here, is swallowed, and
            // also shows nothing.
            if(!msg.equals(""))
                CustomToast.showToast(activity, msg, Toast.LENGTH_LONG);
        }catch (Exception ignore){}
    }

    public static void showShortToast(Context activity,    String msg) {
        try{
            if(!msg.equals(""))
                CustomToast.showToast(activity, msg, Toast.LENGTH_SHORT);
        }catch (Exception ignore){}
    }
}
