/*
 * Application entry point: stores the application context in a static field, then passes it to the
 * two OtherSDKUtils initializers, cloud channel first and OCR second.
 */
package com.fenvario.www.bxhelper;

import android.app.Application;
import android.content.Context;

import com.fenvario.www.bxhelper.utils.OtherSDKUtils;

public class MainApplication extends Application {
    public static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        OtherSDKUtils.initCloudChannel(mContext);
        OtherSDKUtils.initBaiDuOCR(mContext);
    }
}
