/*
 * Names one fixed file, pic.jpg, in the app's internal files directory. Every call returns the
 * same path.
 */
package com.fenvario.www.bxhelper.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

    /**
     * 银行卡拍照的保存文件，每次返回同一路径
     */
    public static File getSaveFile(Context ctx) {
        return new File(ctx.getFilesDir(), "pic.jpg");
    }
}
