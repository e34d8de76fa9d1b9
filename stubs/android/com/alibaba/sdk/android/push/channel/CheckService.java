// Stand-in for the push SDK's check service: a plain service that does nothing.
package com.alibaba.sdk.android.push.channel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class CheckService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
