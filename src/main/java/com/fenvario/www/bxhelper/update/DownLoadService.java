/*
 * Downloads the file named by the "downloadurl" extra into a fixed file, bxhelper.apk under
 * AppInnerDownLoder.SD_FOLDER, on the IntentService worker thread. It then passes the file to
 * AppInnerDownLoder.installApk only if AppInnerDownLoder.matchesInstalledApp accepts it, and
 * deletes it otherwise. An I/O error is logged and ends the request with no check or install.
 */
package com.fenvario.www.bxhelper.update;

import android.app.IntentService;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台下载安装包到 AppInnerDownLoder.SD_FOLDER，校验后交给系统安装器
 */
public class DownLoadService extends IntentService {
    private static final String TAG = "DownLoadService";

    public DownLoadService() {
        super("DownLoadService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String url = intent.getStringExtra("downloadurl");
        File file = new File(AppInnerDownLoder.SD_FOLDER, "bxhelper.apk");
        // The folder has to exist before FileOutputStream can open the file. An earlier download
        // at the same path is overwritten.
        file.getParentFile().mkdirs();
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(5000);
            // try-with-resources closes both streams before the check below reads the file, and it
            // does so even when the copy throws.
            try (InputStream is = conn.getInputStream(); OutputStream os = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                // read returns -1 at end of stream, and only the len bytes actually read are
                // written.
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "下载失败: " + url, e);
            return;
        }
        if (AppInnerDownLoder.matchesInstalledApp(this, file)) {
            AppInnerDownLoder.installApk(this, file);
        } else {
            file.delete();
        }
    }
}
