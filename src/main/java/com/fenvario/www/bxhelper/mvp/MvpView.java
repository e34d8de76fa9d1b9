package com.fenvario.www.bxhelper.mvp;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * 基本MvpView接口
 */

public interface MvpView {
    /**
     * 绑定周期
     */
    <T> LifecycleTransformer<T> bindToLifecycle();
}
