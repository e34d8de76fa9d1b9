/*
 * Opens an asset by path through the application context in MainApplication.mContext, so no
 * Context parameter is needed. Failure surfaces as IOException.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.res.AssetFileDescriptor;

import com.fenvario.www.bxhelper.MainApplication;

import java.io.IOException;

public class FileUtils {

    public static AssetFileDescriptor getAssetFileDescriptor(String path) throws IOException {
        return MainApplication.mContext.getAssets().openFd(path);
    }
}
