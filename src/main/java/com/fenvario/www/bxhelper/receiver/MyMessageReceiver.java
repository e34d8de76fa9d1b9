/*
 * Push receiver that handles data messages and notifications the same way. It ignores their
 * content and sends a local broadcast with the RECEIVE action, so listeners inside the app can
 * react.
 */
package com.fenvario.www.bxhelper.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.alibaba.sdk.android.push.CPushMessage;
import com.alibaba.sdk.android.push.MessageReceiver;

import java.util.Map;

/**
 * 收到推送（消息或通知）后发出本地广播，MainActivity据此提示个人页有新消息
 */
public class MyMessageReceiver extends MessageReceiver {

    @Override
    protected void onMessage(Context context, CPushMessage message) {
        notifyApp(context);
    }

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extras) {
        notifyApp(context);
    }

    private void notifyApp(Context context) {
        // LocalBroadcastManager delivers this only within the app's own process.
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("com.alibaba.sdk.android.push.RECEIVE"));
    }
}
