// Stand-in for the push SDK's receive service: a plain service that does nothing.
package com.alibaba.sdk.android.push.channel;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class TaobaoRecvService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
