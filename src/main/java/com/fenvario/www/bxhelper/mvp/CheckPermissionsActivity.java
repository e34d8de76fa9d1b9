/*
 * Extends BaseActivity, so the layout and views already exist when this check runs. It then
 * requests only those of the camera, phone state and storage permissions that are not yet granted.
 */
package com.fenvario.www.bxhelper.mvp;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动时申请应用需要的运行时权限
 */
public abstract class CheckPermissionsActivity extends BaseActivity {
    private static final String[] PERMISSIONS = {
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.READ_PHONE_STATE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<String> needed = new ArrayList<>();
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
                needed.add(p);
            }
        }
        // No dialog appears when nothing is missing or the activity is already finishing; request
        // code 0 is what onRequestPermissionsResult receives.
        if (!isFinishing() && !needed.isEmpty()) {
            ActivityCompat.requestPermissions(this, needed.toArray(new String[0]), 0);
        }
    }
}
