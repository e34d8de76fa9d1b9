/*
 * Starts two outside SDKs: it registers the device with the Alibaba cloud push service and asks
 * the Baidu OCR SDK for an access token. Both calls return at once and report through callbacks,
 * and the push path stores its device id in shared preferences through SpUtils.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.Context;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;

public class OtherSDKUtils {
    private final static String TAG = "Init";

    /**
     * 初始化云推送通道
     */
    public static void initCloudChannel(Context applicationContext) {
        // The factory is initialised with the application context before the push service is
        // fetched from it on the next line.
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        // Registration finishes asynchronously. This method returns before either callback runs;
        // on success the device id is kept under ali_deviceId.
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "init cloudchannel success");
                SpUtils.putString(applicationContext, "ali_deviceId", pushService.getDeviceId());
                Log.e(TAG, "初始化成功" + "   " + response + "   " + pushService.getDeviceId());
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // Failure is only logged; nothing is written, so any device id stored by an
                // earlier run stays in place.
                Log.e(TAG, "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * 百度文字识别SDK
     */
    public static void initBaiDuOCR(Context context) {
        // The result arrives asynchronously, with the same context passed both to getInstance and
        // to initAccessToken.
        OCR.getInstance(context).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                accessToken.getAccessToken();
            }

            @Override
            public void onError(OCRError ocrError) {
            }
        }, context);

    }

}
