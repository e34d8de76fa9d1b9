/*
 * Main-screen presenter: result ignores its argument and only asks an attached view to show its
 * loading indicator.
 */
package com.fenvario.www.bxhelper.presenter;

import android.annotation.SuppressLint;

import com.fenvario.www.bxhelper.contract.MainContract;
import com.fenvario.www.bxhelper.mvp.BaseMvpPresenter;

public class MainPresenterImpl extends BaseMvpPresenter<MainContract.IMainView> implements MainContract.IMainPresenter {
    @Override
    @SuppressLint("CheckResult")
    public void result(String result) {
        if (isViewAttached()) {
            getView().showLoading();
        }
    }
}
