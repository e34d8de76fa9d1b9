/*
 * Dialog and session helpers. LoginNot clears the stored token and restarts at LoginActivity when
 * a login expires. The other methods build AlertDialogs for a registration notice, a generic
 * message and a dial prompt.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import com.fenvario.www.bxhelper.MainActivity;
import com.fenvario.www.bxhelper.MainApplication;
import com.fenvario.www.bxhelper.ui.activities.LoginActivity;

public class IOSDialogUtil {

    /**
     * 登录失效：结束会话并打开登录页。可在任意线程、以应用上下文调用；连续多次调用只处理一次
     */
    public static void LoginNot(Context ctx, String deviceId) {
        // The application context is used instead of ctx, so the flow works from any thread and
        // after the calling screen has gone.
        final Context app = MainApplication.mContext;
        // Posting to the main looper runs the Toast and the activity start on the UI thread and
        // handles repeated calls one after another.
        new Handler(Looper.getMainLooper()).post(() -> {
            // An empty token means an earlier call already handled the expiry, so later calls stop
            // here. This is what makes repeated calls act only once.
            if ("".equals(SpUtils.getString(app, "token", ""))) {
                return;
            }
            SpUtils.remove(app, "token");
            Toast.makeText(app, "登录已失效，请重新登录", Toast.LENGTH_SHORT).show();
            ActivityCollector.getInstance().finishAllActivities();
            // NEW_TASK is required to start an Activity from a non-Activity context. CLEAR_TASK
            // drops the old back stack so Back cannot return to a logged-in screen.
            app.startActivity(new Intent(app, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        });
    }

    public static void RegisterOk(Context ctx) {
        new AlertDialog.Builder(ctx).setTitle("提示").setMessage("注册成功").setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Closes every tracked screen before opening MainActivity.
                    ActivityCollector.getInstance().finishAllActivities();
                    ctx.startActivity(new Intent(ctx, MainActivity.class));
                }).show();
    }

    public static void publicDialog(Context ctx, String title, String msg) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(msg)
                .setPositiveButton("确定", null).show();
    }

    public static void callCustomService(Context ctx, String phone) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user.
        new AlertDialog.Builder(ctx).setTitle("联系客服").setMessage(phone)
                .setPositiveButton("拨打", (dialog, which) ->
                        ctx.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone))))
                .setNegativeButton("取消", null).show();
    }
}
