/*
 * Mirror of AppProtectService. It keeps that service running by checking on it once a second and
 * starting it when it is not running, so each of the pair restarts the other. The first
 * onStartCommand starts a thread that schedules a Timer with no delay and a 1000 ms period.
 * startService() starts this service from the Context held in MainApplication.mContext, with its
 * own action string.
 */
package com.fenvario.www.bxhelper.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import com.fenvario.www.bxhelper.MainApplication;
import com.fenvario.www.bxhelper.utils.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AppService extends Service {
    public static final String TAG = "AppService";
    private static final String ACTION_APP = "com.fenvario.AppService.acton";


    /**
     * The thread only schedules the Timer and then ends, so its state is NEW only until the first
     * start request.
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e("service", "AppService Run: " + System.currentTimeMillis());
                    // The service is looked up by its fully qualified class name given as a
                    // string, not by the class object used on the next line.
                    if (!AppUtil.isServiceWorked(AppService.this, "com.fenvario.www.bxhelper.services.AppProtectService")) {
                        Intent serviceIntent = new Intent(AppService.this, AppProtectService.class);
                        startService(serviceIntent);
                        Log.e("service", "Start AppProtectService");
                    }
                }
            }, 0, 1000);
        }
    });


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.e(TAG, "onStartCommand");
        // A later start request finds the Timer already scheduled; a thread starts only once.
        if (thread.getState() == Thread.State.NEW) {
            thread.start();
        }
        // START_STICKY lets the system restart the service with a null intent. onStartCommand
        // never reads the intent, so that case needs no check.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static void startService() {
        Context context = MainApplication.mContext;
        Intent serviceIntent = new Intent(context, AppService.class);
        serviceIntent.setAction(ACTION_APP);
        context.startService(serviceIntent);
    }
}
