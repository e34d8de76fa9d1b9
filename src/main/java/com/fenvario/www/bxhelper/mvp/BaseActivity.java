/*
 * Activity base that registers each instance with ActivityCollector, sets the layout from
 * getContentViewId and then calls initView, so views already exist when initView looks them up.
 */
package com.fenvario.www.bxhelper.mvp;

import android.os.Bundle;

import com.fenvario.www.bxhelper.utils.ActivityCollector;

/**
 * Activity基类：设置布局并初始化视图
 */
public abstract class BaseActivity extends BaseMActivity {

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
