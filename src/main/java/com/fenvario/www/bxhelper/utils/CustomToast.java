package com.fenvario.www.bxhelper.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * One shared Toast, so rapid calls replace its text instead of queuing new toasts.
 */
public class CustomToast {

    private static Toast mToast;

    public static void showToast(Context mContext, String msg, int duration) {
        // Only the first call's application Context builds the Toast, so no activity is kept;
        // later calls' contexts are unused.
        if (mToast == null) {
            // 只有mToast==null时才重新创建，否则只需更改提示文字
            mToast = Toast.makeText(mContext.getApplicationContext(), msg, duration);
        } else {
            mToast.setText(msg);
            mToast.setDuration(duration);
        }
        mToast.show();
    }

    public static void showToast(Context mContext, int resId, int duration) {
        showToast(mContext, mContext.getResources().getString(resId), duration);
    }
}
