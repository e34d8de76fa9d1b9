/*
 * Loads a paged list of MyInfoModel items into a MyInfoAdapter, with pull-to-refresh and
 * load-more, and sends delete and mark actions through updateInfo. Each request runs on the IO
 * scheduler, is bound to the view's lifecycle, and has its success handled on the main thread only
 * while the view is attached. mCurrentPage is the shared state: paramMyInfo reads and advances it,
 * a refresh resets it to 1, and failures step it back. The delete-all and both mark actions end,
 * on server code 1, by calling paramMyInfo as a refresh with page size "10", so the list reloads
 * from page 1.
 */
package com.fenvario.www.bxhelper.presenter;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenvario.www.bxhelper.MainApplication;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.MyInfoAdapter;
import com.fenvario.www.bxhelper.contract.MyInfoContract;
import com.fenvario.www.bxhelper.model.MyInfoModel;
import com.fenvario.www.bxhelper.mvp.BaseMvpPresenter;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.widgets.SwipeItemLayout;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MyInfoPresentImpl extends BaseMvpPresenter<MyInfoContract.MyInfoView>
        implements MyInfoContract.MyInfoPresenter {

    /**
     * Next page number to request; getCurrentPage hands it out and moves it on.
     */
    private int mCurrentPage = 1;

    @NonNull
    private String getCurrentPage() {
        // Post-increment returns the current number, then advances it. After a refresh the first
        // call yields "1" and leaves the counter at 2.
        return String.valueOf(mCurrentPage++);
    }

    private void resetPage() {
        mCurrentPage = 1;
    }

    /**
     * Undoes the advance made by getCurrentPage so that a failed page is asked for again, for
     * example from 3 back to 2. A counter below 1 is set to 1 instead.
     */
    private void rollBackPage() {
        if (mCurrentPage < 1) {
            mCurrentPage = 1;
        } else {
            mCurrentPage--;
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void paramMyInfo(boolean isRefresh, SwipeRefreshLayout swipe, MyInfoAdapter myInfoAdapter,
                            String terminal, String userToken, String pageSize) {

        if (isViewAttached()) {
            getView().showLoading();
        }

        // A refresh restarts from page 1 and turns the spinner on if it is not already showing, so
        // a refresh started from code also shows it.
        if (isRefresh) {
            resetPage();
            if (!swipe.isRefreshing()) {
                swipe.setRefreshing(true);
            }
        }

        if (isViewAttached()) {
            // getCurrentPage is evaluated here, while the call is built, so the counter has
            // already advanced before the response comes back.
            RetrofitHelper.getInstance().getMyInfo(terminal, userToken, getCurrentPage(), pageSize)
                    .compose(getView().bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(myInfoModel -> {

                        if (isViewAttached()) {
                            getView().showMyInfoList(myInfoModel);
                            // Code 1 means success. Any other code stops the refresh spinner and
                            // shows the server's message; a load-more shows its failed state and
                            // its page is asked for again.
                            if (myInfoModel.getCode() == 1) {

                                // With data, a refresh replaces the whole list, while a load-more
                                // appends and marks loading complete. An empty page clears the
                                // list on refresh; on load-more it tells the adapter there are no
                                // more pages.
                                if (myInfoModel.getData().size() > 0) {
                                    if (isRefresh) {
                                        myInfoAdapter.setNewData(myInfoModel.getData());
                                        swipe.setRefreshing(false);
                                    } else {
                                        myInfoAdapter.addData(myInfoModel.getData());
                                        myInfoAdapter.loadMoreComplete();
                                    }
                                } else {
                                    if (isRefresh) {
                                        myInfoAdapter.setNewData(null);
                                        swipe.setRefreshing(false);
                                    } else {
                                        myInfoAdapter.loadMoreEnd();
                                    }
                                }

                            } else {
                                swipe.setRefreshing(false);
                                if (!isRefresh) {
                                    myInfoAdapter.loadMoreFail();
                                    rollBackPage();
                                }
                                MessageUtils.showShortToast(MainApplication.mContext, myInfoModel.getMsg());
                            }
                        }
                        // Runs for every successful response, whatever its code, so the loading
                        // indicator shown at the start is hidden.
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }

                    }, throwable -> {
                        // On error, a refresh empties the list and a load-more shows its failed
                        // state. In both cases the page counter is rolled back and the loading
                        // indicator hidden.
                        if (isRefresh) {
                            myInfoAdapter.setNewData(null);
                            swipe.setRefreshing(false);
                        } else {
                            myInfoAdapter.loadMoreFail();

                        }
                        rollBackPage();
                        if (isViewAttached()) {
                            getView().hideLoading();
                        }
                    });
        }
    }

    /**
     * Removes the row only when the server returns code 1. The row is looked up again then, as an
     * earlier delete may have moved it.
     */
    @Override
    public void paramDeleteInfo(final int position, MyInfoAdapter myInfoAdapter, String terminal, String userToken, String infoId, String type) {

        if (isViewAttached()) {
                // The item is taken by position before the request, so position must be a valid
                // index now. The lookup after the response uses this reference, not the position.
                MyInfoModel.DataBean item = myInfoAdapter.getData().get(position);
                // A failed request reaches the empty error handler, so the row stays in place and
                // nothing is shown.
                RetrofitHelper.getInstance()
                    .updateInfo(terminal, userToken, infoId, type)
                    .subscribeOn(Schedulers.io())
                    .compose(getView().bindToLifecycle())/*管理Rx订阅的生命周期*/
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(markAllOrDel -> {
                        if (isViewAttached()) {
                            getView().updateInfo(markAllOrDel);
                            // indexOf returns -1 once the item has left the list, and then nothing
                            // is removed.
                            int at = myInfoAdapter.getData().indexOf(item);
                            if (markAllOrDel.getCode() == 1 && at >= 0) {
                                myInfoAdapter.remove(at);
                                // Redraws whatever row now sits at that index after the removal.
                                myInfoAdapter.notifyItemChanged(at);
                            }
                        }
                    }, throwable -> {

                    });


        }

    }

    /**
     * Sends updateInfo with the given id and type. On code 1 it reloads the whole list from page 1
     * instead of removing rows one by one.
     */
    @Override
    public void paramDeleteAllInfo(SwipeRefreshLayout swipe, MyInfoAdapter myInfoAdapter, String terminal, String userToken, String infoId, String type) {

        if (isViewAttached()) {
            RetrofitHelper.getInstance()
                    .updateInfo(terminal, userToken, infoId, type)
                    .compose(getView().bindToLifecycle())/*管理Rx订阅的生命周期*/
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(markAllOrDel -> {
                        if (isViewAttached()) {
                            getView().updateInfo(markAllOrDel);
                            if (markAllOrDel.getCode() == 1) {
                                paramMyInfo(true, swipe, myInfoAdapter, terminal, userToken, "10");
                            }
                        }
                    }, throwable -> {

                    });


        }

    }

    @Override
    public void paramMarkRead(final int position, SwipeRefreshLayout swipe, final MyInfoAdapter myInfoAdapter, final RecyclerView recyclerView, String terminal, String userToken, String infoId, String type) {

        if (isViewAttached()) {

            RetrofitHelper.getInstance()
                    .updateInfo(terminal, userToken, infoId, type)
                    .compose(getView().bindToLifecycle())/*管理Rx订阅的生命周期*/
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(markAllOrDel -> {
                        if (isViewAttached()) {
                            getView().updateInfo(markAllOrDel);
                            // On success, the row's unread marker is hidden at once, any
                            // swiped-open rows are closed, and then the list is reloaded from page
                            // 1 with ten rows a page.
                            if (markAllOrDel.getCode() == 1) {

                                // A row scrolled off screen has no view; the reload below shows it read.
                                View readOrUnread = myInfoAdapter.getViewByPosition(recyclerView, position, R.id.read_or_unread);
                                if (readOrUnread != null) {
                                    readOrUnread.setVisibility(View.GONE);//设置为已读
                                }

                                SwipeItemLayout.closeAllItems(recyclerView);/*关闭所有已展开的侧滑条目*/
                                paramMyInfo(true, swipe, myInfoAdapter, terminal, userToken, "10");
                            }

                            // Checked on its own after the code 1 branch: code -4 passes the
                            // application context and terminal to IOSDialogUtil.LoginNot.
                            if (markAllOrDel.getCode() == -4) {
                                IOSDialogUtil.LoginNot(MainApplication.mContext, terminal);
                            }
                        }
                    }, throwable -> {

                    });


        }

    }

    @Override
    public void paramMarkAllRead(SwipeRefreshLayout swipe, final MyInfoAdapter myInfoAdapter, final RecyclerView recyclerView, String terminal, String userToken, String infoId, String type) {
        if (isViewAttached()) {

            RetrofitHelper.getInstance()
                    .updateInfo(terminal, userToken, infoId, type)
                    .compose(getView().bindToLifecycle())/*管理Rx订阅的生命周期*/
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(markAllOrDel -> {
                        if (isViewAttached()) {
                            getView().updateInfo(markAllOrDel);
                            // Same handling as paramMarkRead without the per-row update: code 1
                            // reloads the list, and code -4 goes to IOSDialogUtil.LoginNot.
                            if (markAllOrDel.getCode() == 1) {
                                paramMyInfo(true, swipe, myInfoAdapter, terminal, userToken, "10");
                            }
                            if (markAllOrDel.getCode() == -4) {
                                IOSDialogUtil.LoginNot(MainApplication.mContext, terminal);
                            }
                        }
                    }, throwable -> {

                    });


        }
    }
}
