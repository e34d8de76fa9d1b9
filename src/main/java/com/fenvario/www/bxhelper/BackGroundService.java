/*
 * Runs as a foreground service so that the app keeps a running notification. Tapping the
 * notification opens MainActivity. onCreate must build the notification channel before posting the
 * notification, and it sets context before anything reads it. The thread field holds a Timer job
 * that checks once a second whether five push-library services are running and starts each one it
 * finds missing.
 */
package com.fenvario.www.bxhelper;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;

import com.alibaba.sdk.android.push.ChannelService;
import com.alibaba.sdk.android.push.MsgService;
import com.alibaba.sdk.android.push.channel.CheckService;
import com.alibaba.sdk.android.push.channel.TaobaoRecvService;
import com.fenvario.www.bxhelper.utils.AppUtil;
import com.taobao.accs.data.MsgDistributeService;

import java.util.Timer;
import java.util.TimerTask;

public class BackGroundService extends Service {

    private Context context;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null makes this a started-only service, so nothing can bind to it.
        return null;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    @Override
    public void onCreate() {
        super.onCreate();
        // createChannel and the timer task read context, so it has to be set here first or they
        // would hit a null.
        context = this;
        Intent intent = new Intent(this, MainActivity.class);
        // Request code 0 and flags 0 are used, so a later call with an equal intent gets the same
        // PendingIntent back.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);


        Notification notification;
        // This check still runs despite the annotation on onCreate. Below Android O the builder
        // takes no channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel with id "bg" has to exist before a notification that names it is posted.
            // Otherwise Android O and later will not show it.
            createChannel();
            notification = new Notification.Builder(this, "bg")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("Service")
                    .setContentTitle("驴保姆")
                    .setContentText("驴保姆正在运行")
                    .setContentIntent(pendingIntent)
                    .setNumber(2).build();
        } else {
            notification = new Notification.Builder(this)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setTicker("Service")
                    .setContentTitle("驴保姆")
                    .setContentText("驴保姆正在运行")
                    .setContentIntent(pendingIntent)
                    .setNumber(1).build();
        }
        // Id 1 is the notification's id. startForeground needs a non-zero id, and later posts with
        // id 1 replace this notification.
        startForeground(1, notification);

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Only the Service default is returned, so the restart mode after the process is killed is
        // whatever the platform picks for the target SDK.
        return super.onStartCommand(intent, flags, startId);
    }


    public void createChannel() {
        // The SDK check lets this run on any API level. On older levels it does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Creating a channel whose id already exists does not make a second one, so running
            // onCreate again is harmless here.
            NotificationChannel channel = new NotificationChannel("bg", "bg notification channel", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("bg notification description");
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.enableVibration(false);

            notificationManager.createNotificationChannel(channel);
        }


    }

    /**
     * Once this thread runs, Timer.schedule returns at once and run ends. The checks then carry on
     * in the Timer's own thread, with no delay and every 1000 ms after that, until the Timer is
     * cancelled.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {

            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    boolean flag;
                    // Each check looks a service up by its class name string and starts the class
                    // named in the intent only if that lookup reports it is not running.
                    flag = AppUtil.isServiceWorked(context, "com.alibaba.sdk.android.push.MsgService");
                    if (!flag) {
                        Intent intent = new Intent(context,
                                MsgService.class);
                        startService(intent);
                    }

                    flag = AppUtil.isServiceWorked(context, "com.alibaba.sdk.android.push.channel.CheckService");
                    if (!flag) {
                        Intent intent = new Intent(context,
                                CheckService.class);
                        startService(intent);
                    }

                    flag = AppUtil.isServiceWorked(context, "com.taobao.accs.ChannelService");
                    if (!flag) {
                        Intent intent = new Intent(context,
                                ChannelService.class);
                        startService(intent);
                    }

                    flag = AppUtil.isServiceWorked(context, "com.taobao.accs.data.MsgDistributeService");
                    if (!flag) {
                        Intent intent = new Intent(context,
                                MsgDistributeService.class);
                        startService(intent);
                    }

                    flag = AppUtil.isServiceWorked(context, "com.alibaba.sdk.android.push.channel.TaobaoRecvService");
                    if (!flag) {
                        Intent intent = new Intent(context,
                                TaobaoRecvService.class);
                        startService(intent);
                    }

                }
            }, 0, 1000);
        }
    });
}
