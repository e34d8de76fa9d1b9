/*
 * Starts this app's notification settings screen from the given context, choosing the Intent by
 * API level.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * 打开本应用的通知设置页
 */
public class NotificationPageUtil {

    public static void open(Context ctx) {
        Intent intent;
        // The per-app notification settings screen exists from Android 8.0 (API 26). Older
        // versions fall back to the app's details page, identified by a package: URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.getPackageName());
        } else {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", ctx.getPackageName(), null));
        }
        ctx.startActivity(intent);
    }
}
