/*
 * Keeps AppService running by checking on it once a second. The first start request launches a
 * thread that schedules a Timer. The Timer fires at once and then every 1000 ms, and each tick
 * starts AppService if it is not running. AppService checks on this service the same way, so each
 * of the pair restarts the other. startService() lets any caller start this service through the
 * application context.
 */
package com.fenvario.www.bxhelper.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.fenvario.www.bxhelper.MainApplication;
import com.fenvario.www.bxhelper.utils.AppUtil;

import java.util.Timer;
import java.util.TimerTask;

public class AppProtectService extends Service {
    public static final String TAG = "AppProtectService";
    private static final String ACTION_APP_PROTECT = "com.fenvario.AppProtectService.acton";

    /**
     * run only schedules the Timer and then returns, and the Timer's own thread does the ticks. So
     * this thread soon leaves the NEW state, and later start requests skip thread.start().
     */
    Thread thread = new Thread(new Runnable() {
        @Override
        public void run() {
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    Log.e(TAG, "ServiceTwo Run: " + System.currentTimeMillis());
                    // Restart the main service whenever it is no longer running
                    if (!AppUtil.isServiceWorked(AppProtectService.this, "com.fenvario.www.bxhelper.services.AppService")) {
                        Intent serviceIntent = new Intent(AppProtectService.this, AppService.class);
                        startService(serviceIntent);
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
        // If the process is killed, the system recreates the service and redelivers the last
        // intent. The new instance has a fresh thread in NEW state, so polling resumes.
        return START_REDELIVER_INTENT;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Uses the Context held in MainApplication.mContext, so no Activity is needed. onStartCommand
     * never reads the action set here.
     */
    public static void startService() {
        Context context = MainApplication.mContext;
        Intent serviceIntent = new Intent(context, AppProtectService.class);
        serviceIntent.setAction(ACTION_APP_PROTECT);
        context.startService(serviceIntent);
    }
}
