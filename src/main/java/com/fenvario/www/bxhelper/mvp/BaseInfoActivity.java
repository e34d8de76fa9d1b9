/*
 * Same lifecycle as BaseActivity, but built on the push SDK's AndroidPopupActivity. It registers
 * with ActivityCollector, sets the subclass layout and calls initView, then unregisters in
 * onDestroy before the superclass teardown.
 */
package com.fenvario.www.bxhelper.mvp;

import android.os.Bundle;

import com.alibaba.sdk.android.push.AndroidPopupActivity;
import com.fenvario.www.bxhelper.utils.ActivityCollector;

/**
 * 可由推送通知打开的Activity基类
 */
public abstract class BaseInfoActivity extends AndroidPopupActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
        setContentView(getContentViewId());
        initView();
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected abstract int getContentViewId();

    protected abstract void initView();
}
