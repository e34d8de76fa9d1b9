/*
 * Pairs the main screen's view, which shows update info, with a presenter that receives a raw
 * result string through result.
 */
package com.fenvario.www.bxhelper.contract;

import com.fenvario.www.bxhelper.mvp.BaseMvpView;
import com.fenvario.www.bxhelper.mvp.MvpPresenter;
import com.fenvario.www.bxhelper.update.UpdateAppInfo;

public class MainContract {
    public interface IMainView extends BaseMvpView {
        void showInfo(UpdateAppInfo info);
    }

    public interface IMainPresenter extends MvpPresenter<IMainView> {
        void result(String data);
    }
}
