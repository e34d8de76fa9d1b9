/*
 * Presenter base that holds its view only through a WeakReference, so the presenter cannot keep a
 * destroyed fragment or activity alive. Attaching replaces the reference and detaching clears it
 * to null, so subclasses should check isViewAttached before calling getView.
 */
package com.fenvario.www.bxhelper.mvp;

import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Presenter基类
 */

public class BaseMvpPresenter<V extends MvpView> implements MvpPresenter<V> {
    private WeakReference<V> vWeakReference;

    protected V getView() {
        // Throws NullPointerException if called before attach or after detach, because the
        // reference itself is null at those times.
        return vWeakReference.get();
    }

    // 是否和ui绑定
    protected boolean isViewAttached() {
        return vWeakReference != null && vWeakReference.get() != null;
    }

    private void attachView(V view, Bundle savedInstanceState) {
        vWeakReference = new WeakReference<V>(view);
    }

    @Override
    public void onMvpAttachView(V view, Bundle savedInstanceState) {
        this.attachView(view, savedInstanceState);
    }

    private void detachView(boolean retainInstance) {
        if (vWeakReference != null) {
            vWeakReference.clear();
            vWeakReference = null;
        }
    }

    @Override
    public void onMvpDetachView(boolean retainInstance) {
        this.detachView(retainInstance);
    }
}
