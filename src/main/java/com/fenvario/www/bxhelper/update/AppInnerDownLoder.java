/*
 * Downloads an APK on a background thread into a folder on external storage while a progress
 * dialog that cannot be cancelled tracks the bytes. Before installing, it checks that the file's
 * package name and signatures match the running app. It deletes the file if they differ, and only
 * then launches the system installer. The dialog is dismissed on every outcome. Helpers also
 * return the installed version name and format byte counts as KB or MB.
 */
package com.fenvario.www.bxhelper.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * App内部下载apk的方式实现应用的更新
 */
public class AppInnerDownLoder {
    /**
     * Log tag for download and version lookup failures.
     */
    private static final String TAG = "AppInnerDownLoder";
    /**
     * 下载apk存放的路径
     */
    public static final String SD_FOLDER = Environment.getExternalStorageDirectory() + "/lbm/";


    /**
     * 下载服务器上新版本安装包
     *
     * @param mContext
     */
    public static void downLoadApk(final Context mContext, final String downURL, final String
            appName) {
        // Created and shown on the caller's thread, so downLoadApk must be called from a thread
        // with a Looper, normally the main thread; the worker thread only updates and dismisses
        // it.
        final ProgressDialog pd; // 进度条对话框
        pd = new ProgressDialog(mContext);
        pd.setCancelable(false);// 必须一直下载完，不能取消
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage("正在下载安装包，请稍后");
        pd.setTitle("版本升级");
        pd.show();
        new Thread() {
            @Override
            public void run() {
                try {
                    File file = downloadFile(downURL, appName, pd);
                    // Waits one second after the download before checking the file.
                    sleep(1000);
                    // A package or signature mismatch deletes the file and returns without
                    // installing.
                    if (!matchesInstalledApp(mContext, file)) {
                        file.delete();
                        pd.dismiss();
                        return;
                    }
                    installApk(mContext, file);
                    pd.dismiss(); // 结束掉进度条对话框
                } catch (Exception e) {
                    Log.e(TAG, "下载更新失败: " + downURL, e);
                    pd.dismiss();
                }
            }
        }.start();
    }


    /**
     * Streams the URL to SD_FOLDER + appName + ".apk", so appName "bx" gives ".../lbm/bx.apk". Any
     * existing file of that name is overwritten.
     */
    private static File downloadFile(String downURL, String appName, ProgressDialog pd) throws
            Exception {
        // 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            URL url = new URL(downURL);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Bounds only the connection step, at 5000 ms; reads use the connection's own
            // defaults.
            conn.setConnectTimeout(5000);
            // 获取到文件的大小
            pd.setMax(conn.getContentLength());
            InputStream is = conn.getInputStream();
            String filePath = SD_FOLDER + appName + ".apk";
            File file = new File(filePath);
            // Creates the download folder on first use.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            FileOutputStream fos = new FileOutputStream(file);
            BufferedInputStream bis = new BufferedInputStream(is);
            byte[] buffer = new byte[1024];
            int len;
            int total = 0;
            // Copies in 1024-byte chunks; total is the running byte count, so the bar advances
            // toward the max set from the content length.
            while ((len = bis.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                total += len;
                // 获取当前下载量
                pd.setProgress(total);
            }
            fos.close();
            bis.close();
            is.close();
            return file;
        } else {
            // Thrown when external storage is not mounted; downLoadApk logs it and dismisses the
            // dialog.
            throw new IOException("未发现有SD卡");
        }
    }


    /**
     * 校验安装包的包名和签名与当前应用一致
     */
    static boolean matchesInstalledApp(Context context, File file) {
        // Returns true only if the archive parses, its package name equals this app's, and its
        // signature array equals the installed one.
        PackageManager pm = context.getPackageManager();
        // Null when the file is not a readable package, which fails the check.
        PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(),
                PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // Arrays.equals needs the same count and order, and each signature must be equal.
            return installed.signatures != null
                    && Arrays.equals(installed.signatures, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 安装应用
     */
    static void installApk(Context context, File file) {
        //android7.0需特殊处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数1 上下文, 参数2 Provider主机地址 和配置文件中保持一致   参数3  共享的文件
            Uri apkUri = FileProvider.getUriForFile(context, context.getApplicationContext()
                    .getPackageName() + ".provider", file);

            // Starting an activity from a context that may not be an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            //数据兼容
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            //设置一个安装包的Uri
            install.setDataAndType(apkUri, "application/vnd.android.package-archive");
            // The content URI from FileProvider and the read grant let the installer open the
            // file.
            context.startActivity(install);

        } else {
            // Older versions pass the plain file URI.
            Intent intents = new Intent(Intent.ACTION_VIEW);
            intents.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intents);
        }

    }

    /**
     * 获取本地版本号
     */
    public static String getLocalVersion(Context ctx) {

        // Flag 0 asks for no extra package details, which is enough for versionName.
        PackageManager pm = ctx.getPackageManager();
        // getPackageName()是你当前类的包名，0代表是获取版本信息
        PackageInfo pi;
        try {
            pi = pm.getPackageInfo(ctx.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "获取应用程序版本失败，原因：" + e.getMessage());
            // An empty string signals a failed lookup.
            return "";
        }
        return pi.versionName;
    }

    /**
     * {@code byte}单位转{@code KB}或{@code MB}
     */
    public static String bytes2kb(long bytes) {
        // Rounds up to two decimals. 1,572,864 bytes is 1.5 MB and returns "1.5MB". 512,000 bytes
        // is 0.49 MB, not over 1, so it falls through to 500 KB and returns "500.0KB".
        BigDecimal filesize = new BigDecimal(bytes);
        BigDecimal megabyte = new BigDecimal(1024 * 1024);
        float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        // The test is strictly greater than 1, so exactly 1 MiB returns "1024.0KB".
        if (returnValue > 1) {
            return (returnValue + "MB");
        }
        BigDecimal kilobyte = new BigDecimal(1024);
        returnValue = filesize.divide(kilobyte, 2, BigDecimal.ROUND_UP)
                .floatValue();
        return (returnValue + "KB");
    }


}
