/*
 * Wraps the OCR SDK's bank card recognition for the image at filePath. On success it passes the
 * card number, and on failure the error message, to one ServiceListener on the main thread. Both
 * outcomes reach the same onResult, so the call alone does not tell a number from an error text.
 */
package com.fenvario.www.bxhelper.ui.fragments;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.BankCardParams;
import com.baidu.ocr.sdk.model.BankCardResult;

import java.io.File;

/**
 * 文字识别：识别结果（或错误信息）在主线程回调
 */
public class RecognizeService {

    public interface ServiceListener {
        void onResult(String result);
    }

    public static void recBankCard(Context ctx, String filePath, final ServiceListener listener) {
        BankCardParams param = new BankCardParams();
        param.setImageFile(new File(filePath));
        OCR.getInstance(ctx).recognizeBankCard(param, new OnResultListener<BankCardResult>() {
            @Override
            public void onResult(BankCardResult result) {
                post(listener, result.getBankCardNumber());
            }

            @Override
            public void onError(OCRError error) {
                post(listener, error.getMessage());
            }
        });
    }

    private static void post(final ServiceListener listener, final String result) {
        // A new main-looper Handler per result lets the SDK call back from any thread.
        new Handler(Looper.getMainLooper()).post(() -> listener.onResult(result));
    }
}
