/*
 * Base for presenter-driven screens. onCreate registers the activity, creates one progress HUD and
 * the presenter, then attaches this view; onDestroy detaches it. Unlike BaseActivity it sets no
 * layout, and showLoading and hideLoading both work on that single HUD.
 */
package com.fenvario.www.bxhelper.mvp;

import android.os.Bundle;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.fenvario.www.bxhelper.utils.ActivityCollector;

public abstract class BaseMvpActivity<P extends MvpPresenter> extends BaseMActivity implements BaseMvpView {
    protected P presenter;

    private SVProgressHUD mSVProgressHUD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getInstance().addActivity(this);
        mSVProgressHUD = new SVProgressHUD(this);
        presenter = createPresenter();
        // createPresenter must not return null; failing here stops a later null dereference in
        // onDestroy's detach call.
        if (presenter == null) {
            throw new NullPointerException("Presenter is null! Do you return null in createPresenter()?");
        }
        presenter.onMvpAttachView(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.getInstance().removeActivity(this);
        presenter.onMvpDetachView(false);
        super.onDestroy();
    }

    protected abstract P createPresenter();

    @Override
    public void showLoading() {
        mSVProgressHUD.showWithStatus("正在加载...");
    }

    @Override
    public void hideLoading() {
        mSVProgressHUD.dismiss();
    }
}
