/*
 * Adds calls to show and hide a loading indicator to the base MVP view.
 */
package com.fenvario.www.bxhelper.mvp;

public interface BaseMvpView extends MvpView {
    void showLoading();

    void hideLoading();
}
