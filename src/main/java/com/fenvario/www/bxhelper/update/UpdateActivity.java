/*
 * Offers version-update dialogs of three kinds. A forced one has only an update button. A normal
 * one also lets the user postpone. A third says the app is already current. None of them can be
 * closed with back or by tapping outside. Pressing update first checks that the hard-coded package
 * is enabled. If it is not, the app opens that package's settings page. Otherwise it shows a toast
 * and starts DownLoadService with the URL in the "downloadurl" extra. onCreate only reads the
 * installed version name.
 */
package com.fenvario.www.bxhelper.update;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import java.util.List;

public class UpdateActivity extends AppCompatActivity {


    /**
     * Replaced by each dialog method, so it holds only the most recent builder.
     */
    private AlertDialog.Builder mDialogBuilder;

    @SuppressLint("CheckResult")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Holds the installed versionName, or an empty string if the lookup failed.
        String localVersion = AppInnerDownLoder.getLocalVersion(this);

    }


    private void forceUpdate(Context context, String versionName, String url, String intro) {
        mDialogBuilder = new AlertDialog.Builder(context);
        mDialogBuilder.setTitle(versionName + "又更新咯！");
        mDialogBuilder.setMessage(intro);
        // AlertDialog buttons close the dialog on click, so it is gone even when the settings page
        // opens instead of the download.
        mDialogBuilder.setPositiveButton("立即更新", (dialog, which) -> {
            if (!canDownloadState()) {
                showDownloadSetting();
                return;
            }
            Intent intent = new Intent(UpdateActivity.this, DownLoadService.class);
            intent.putExtra("downloadurl", url);
            Toast.makeText(UpdateActivity.this, "正在下载中", Toast.LENGTH_SHORT).show();
            startService(intent);
        }).setCancelable(false).create().show();
    }

    private void normalUpdate(Context context, String versionName, String url, String intro) {
        mDialogBuilder = new AlertDialog.Builder(context);
        mDialogBuilder.setTitle(versionName + "又更新咯！");
        mDialogBuilder.setMessage(intro);
        mDialogBuilder.setPositiveButton("立即更新", (dialog, which) -> {
            if (!canDownloadState()) {
                showDownloadSetting();
                return;
            }
            Intent intent = new Intent(UpdateActivity.this, DownLoadService.class);
            intent.putExtra("downloadurl", url);
            Toast.makeText(UpdateActivity.this, "正在下载中", Toast.LENGTH_SHORT).show();
            startService(intent);
        }).setNegativeButton("暂不更新", (dialog, which) -> dialog.dismiss()).setCancelable(false).create().show();
    }

    private void noneUpdate(Context context) {
        mDialogBuilder = new AlertDialog.Builder(context);
        mDialogBuilder.setTitle("版本更新").setMessage("当前已是最新版本无需更新")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

    /**
     * 跳转到应用详情设置页
     */
    private void showDownloadSetting() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The details settings screen expects a "package:" URI naming the target app.
        intent.setData(Uri.parse("package:" + "com.wx.www.myapplication"));
        // If no activity handles the intent, nothing is shown and the click ends silently.
        if (intentAvailable(intent)) {
            startActivity(intent);
        }
    }

    /**
     * 系统是否有对应 action 的 Activity
     *
     * @param intent
     * @return
     */
    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity matches as a default handler.
        return list.size() > 0;
    }

    /**
     * 目标应用是否处于启用状态
     *
     * @return 是否启用
     */
    private boolean canDownloadState() {
        try {
            // Default and enabled states both pass; only the three disabled states fail.
            int state = getPackageManager().getApplicationEnabledSetting("com.wx.www.myapplication");
            return state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    && state != PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED;

        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

    }
}
