package com.fenvario.www.bxhelper.mvp;

import android.os.Bundle;

/**
 * MvpPresenter管理类型，用于管理所有的Mvp Presenter 的Activity和Fragment生命周期
 *
 * @param <V> 视图层接口定义
 */
public interface MvpPresenter<V extends MvpView> {
    /**
     * 在发生ui绑定时调用
     *
     * @param view                  视图层
     * @param savedInstanceState 方法相关参数*/
    void onMvpAttachView(V view,Bundle savedInstanceState);

    /**
     * 在发生ui解除绑定时调用
     *
     * @param retainInstance 保存重新开启
     */
    void onMvpDetachView(boolean retainInstance);
}
