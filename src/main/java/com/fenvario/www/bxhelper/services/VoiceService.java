/*
 * Passes text strings to AliVoiceUtil in the background, one at a time. startService(info) drops
 * null or empty text and otherwise sends an intent that carries the text. IntentService queues
 * these intents and runs onHandleIntent for each on one worker thread, so texts reach
 * AliVoiceUtil.start in the order they arrive. The AliVoiceUtil instance lives from onCreate to
 * onDestroy.
 */
package com.fenvario.www.bxhelper.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenvario.www.bxhelper.MainApplication;
import com.fenvario.www.bxhelper.utils.AliVoiceUtil;

public class VoiceService extends IntentService {

    private static final String ACTION = "com.fenvario.VoiceService.acton";

    private static final String EXTRA_INFO = "com.fenvario.VoiceService.extra";

    public static void startService(String info) {
        if (!TextUtils.isEmpty(info)) {

            Context context = MainApplication.mContext;

            Intent intent = new Intent(context, VoiceService.class);
            intent.setAction(ACTION);
            intent.putExtra(EXTRA_INFO, info);
            context.startService(intent);
        }
    }

    /**
     * Created in onCreate and set to null in onDestroy. onHandleIntent only runs between the two.
     */
    private AliVoiceUtil mAliVoiceUtil;

    public VoiceService() {
        super("VoiceService");
        // With redelivery on, an intent still unhandled when the process is killed is delivered
        // again after restart, so its text is not dropped.
        setIntentRedelivery(true);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mAliVoiceUtil = new AliVoiceUtil();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAliVoiceUtil != null) {
            mAliVoiceUtil.onDestroy();
            mAliVoiceUtil = null;
        }
    }


    @Override
    protected void onHandleIntent(@Nullable Intent intent) {

        if (intent != null) {
            final String action = intent.getAction();
            // Intents with any other action are ignored. The text is checked again because an
            // intent can reach the service without going through startService(info).
            if (ACTION.equals(action)) {
                final String info = intent.getStringExtra(EXTRA_INFO);
                if (!TextUtils.isEmpty(info)) {
                    mAliVoiceUtil.start(info);
                }
            }

        }
    }
}
