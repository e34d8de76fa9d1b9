/*
 * Defines the MVP contract for a paged message list. The view renders a page of MyInfoModel and
 * the UpdateModel returned after a status change. The presenter offers load, mark-read, delete,
 * mark-all-read and delete-all operations. Each presenter call takes dn and token as strings,
 * along with the widgets it may update, such as the refresh layout, the adapter and the recycler
 * view. The presenter is handed those UI objects directly rather than reaching them through the
 * view.
 */
package com.fenvario.www.bxhelper.contract;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;

import com.fenvario.www.bxhelper.adapters.MyInfoAdapter;
import com.fenvario.www.bxhelper.model.MyInfoModel;
import com.fenvario.www.bxhelper.model.UpdateModel;
import com.fenvario.www.bxhelper.mvp.BaseMvpView;
import com.fenvario.www.bxhelper.mvp.MvpPresenter;

public class MyInfoContract {

    public interface MyInfoView extends BaseMvpView{

        void showMyInfoList(MyInfoModel data);

        void updateInfo(UpdateModel model);
    }

    public interface MyInfoPresenter extends MvpPresenter<MyInfoView>{

        void paramMyInfo(boolean resetRefresh,
                         SwipeRefreshLayout refresh,
                         MyInfoAdapter adapter,
                         String dn , String token,
                         String pageSize);

        void paramMarkRead(int position, SwipeRefreshLayout refresh,
                           MyInfoAdapter adapter, RecyclerView recyclerView,
                           String dn, String token, String msgId, String stat);

        void paramDeleteInfo(int position, MyInfoAdapter adapter,
                             String dn, String token, String msgid, String stat);

        void paramMarkAllRead(SwipeRefreshLayout refresh,
                              MyInfoAdapter adapter, RecyclerView recyclerView,
                              String dn, String token, String msgId, String stat);

        void paramDeleteAllInfo(SwipeRefreshLayout refresh,MyInfoAdapter adapter,
                                String dn, String token, String msgid, String stat);

    }
}
