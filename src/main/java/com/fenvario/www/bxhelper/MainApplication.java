package com.fenvario.www.bxhelper;

import android.app.Application;
import android.content.Context;

import com.fenvario.www.bxhelper.utils.OtherSDKUtils;

public class MainApplication extends Application {
    public static Context mContent;

    @Override
    public void onCreate() {
        super.onCreate();
        mContent = getApplicationContext();
        OtherSDKUtils.initCloudChannel(mContent);
        OtherSDKUtils.initBaiDuOCR(mContent);
    }
}
