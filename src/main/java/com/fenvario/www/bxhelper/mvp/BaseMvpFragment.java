/*
 * Fragment base that fits an MVP presenter and a progress HUD into the BaseFragment lifecycle.
 * onCreateView creates the presenter and attaches this view before the layout is built, and
 * onDestroyView detaches it. showLoading and hideLoading drive an SVProgressHUD, which is created
 * lazily once an activity is available.
 */
package com.fenvario.www.bxhelper.mvp;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bigkoo.svprogresshud.SVProgressHUD;

public abstract class BaseMvpFragment<P extends MvpPresenter> extends BaseFragment implements BaseMvpView {
    protected P presenter;

    private SVProgressHUD mSVProgressHUD;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new presenter is created on every onCreateView, so each one lasts only as long as its
        // view. A null return fails fast here, before any layout work.
        presenter = createPresenter();
        if (presenter == null) {
            throw new NullPointerException("Presenter is null! Do you return null in createPresenter()?");
        }
        presenter.onMvpAttachView(this, savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Runs before super, so the HUD already exists when initData, which the superclass calls,
        // might call showLoading.
        initLoadingDialog();
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.onMvpDetachView(false);
        }
    }

    /**
     * Instantiate a presenter instance
     *
     * @return The {@link MvpPresenter} for this view
     */
    protected abstract P createPresenter();

    @Override
    public void showLoading() {
        if (initLoadingDialog()) {
            mSVProgressHUD.showWithStatus("正在加载...");
        }
    }

    @Override
    public void hideLoading() {
        if (mSVProgressHUD != null) {
            mSVProgressHUD.dismiss();
        }
    }

    /**
     * 初始化对话框，如果成功初始化对话框或者已经初始化对话框则返回true,否则返回FALSE
     */
    private boolean initLoadingDialog() {
        if (mSVProgressHUD == null) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                mSVProgressHUD = new SVProgressHUD(activity);
                return true;
            } else {
                View rootView = getView();
                if (rootView != null) {
                    // Without an activity, the setup is retried on the view's next message-loop
                    // pass. The caller still gets false, so that one showLoading call shows
                    // nothing.
                    rootView.post(() -> initLoadingDialog());
                }
                return false;
            }
        } else {
            return true;
        }
    }

}
