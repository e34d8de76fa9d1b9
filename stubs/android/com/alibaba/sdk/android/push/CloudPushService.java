// Stand-in for the push SDK's channel service: registration gives this installation a device id,
// made once and kept in its own preferences.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class CloudPushService {
    private String deviceId;

    public void register(Context context, final CommonCallback callback) {
        SharedPreferences sp = context.getSharedPreferences("cloud_push_stand_in", Context.MODE_PRIVATE);
        String id = sp.getString("device_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("device_id", id).apply();
        }
        deviceId = id;
        final String answer = id;
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(answer));
    }

    public String getDeviceId() {
        return deviceId;
    }
}
