// Stand-in for the push SDK's receiver base: decodes what PushChannel sends and calls
// onMessage / onNotification.
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public abstract class MessageReceiver extends BroadcastReceiver {
    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.RECEIVE_MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.RECEIVE_NOTIFICATION";

    @Override
    @SuppressWarnings("unchecked")
    public void onReceive(Context context, Intent intent) {
        if (ACTION_MESSAGE.equals(intent.getAction())) {
            // The title and content extras of the broadcast are dropped here: onMessage always
            // gets an empty CPushMessage, unlike the push SDK, whose message carries them.
            onMessage(context, new CPushMessage());
        } else if (ACTION_NOTIFICATION.equals(intent.getAction())) {
            Map<String, String> extras = (HashMap<String, String>) intent.getSerializableExtra("extras");
            onNotification(context, intent.getStringExtra("title"), intent.getStringExtra("summary"),
                    extras != null ? extras : new HashMap<String, String>());
        }
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extras) {
    }
}
