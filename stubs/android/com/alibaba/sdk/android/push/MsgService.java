// Stand-in for the push SDK's message service: a plain service that does nothing.
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MsgService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
