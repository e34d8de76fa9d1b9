/*
 * Base fragment that inflates its layout once and reuses that root view each time the fragment's
 * view is recreated, passing it to initView every time. initData runs later, from
 * onActivityCreated.
 */
package com.fenvario.www.bxhelper.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.components.support.RxFragment;

/**
 * Fragment基类
 */

public abstract class BaseFragment extends RxFragment {
    public View rootView;
    public LayoutInflater inflater;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // rootView outlives onDestroyView, so a second onCreateView reuses the view already
        // inflated instead of inflating again, while initView still runs on every call.
        if (rootView == null) {
            rootView = inflater.inflate(getContentViewId(), container, false);
        }
        initView(rootView);
        // A reused root may still be attached to its old parent. Detaching it first avoids the
        // IllegalStateException Android throws when a view that already has a parent is added
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * 获得视图布局ID
     */
    protected abstract int getContentViewId();

    /**
     * 初始化所有视图
     */
    protected abstract void initView(View rootView);

    /**
     * 初始化数据，在视图完全加载完成后调用
     */
    protected abstract void initData();

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData();
    }
}
