// Stand-in for the push server's side of the channel, for runs and tests: delivers a message or a
// notification to this device's MessageReceiver subclasses and, for a notification, its popup activity.
package com.alibaba.sdk.android.push;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class PushChannel {
    private static int lastId;

    public static void deliverMessage(Context context, String title, String content) {
        context.sendBroadcast(new Intent(MessageReceiver.ACTION_MESSAGE).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("content", content));
    }

    public static void deliverNotification(Context context, String title, String summary,
                                           Map<String, String> extras, Class<? extends Activity> openActivity) {
        HashMap<String, String> map = new HashMap<>(extras);
        int id = ++lastId;
        Intent open = new Intent(context, openActivity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("title", title).putExtra("summary", summary).putExtra("extras", map);
        PendingIntent pi = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel("push", "push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "push");
        } else {
            builder = new Notification.Builder(context);
        }
        nm.notify(id, builder.setSmallIcon(android.R.drawable.stat_notify_chat).setContentTitle(title)
                .setContentText(summary).setContentIntent(pi).setAutoCancel(true).build());
        context.sendBroadcast(new Intent(MessageReceiver.ACTION_NOTIFICATION).setPackage(context.getPackageName())
                .putExtra("title", title).putExtra("summary", summary).putExtra("extras", map));
    }
}
