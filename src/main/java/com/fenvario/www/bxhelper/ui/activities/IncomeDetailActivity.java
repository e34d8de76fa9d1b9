/*
 * Shows one day's orders for an income date passed in the launching Intent, under a header showing
 * that day's amount and order count, which also come from the Intent. initView reads the stored
 * device id and token, starts the first page request, then builds the list and its load-more hook.
 * getOrder serves pull-to-refresh, the first load and load-more alike. These paths share the
 * mCurrentPage counter through getCurrentPage, resetPage and rollBackPage. Each request asks for
 * ten rows with the income date as both start and end, and results are applied on the main thread.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.OrderManagerAdapter;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitOrderList;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class IncomeDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    String token;
    String income_date;
    private TextView tv_back;
    private TextView mTvGetAllMoney;
    private TextView mTvAllNum;
    private TextView tv_title_date;

    private RecyclerView order_recycler;
    private OrderManagerAdapter orderManagerAdapter;
    private SwipeRefreshLayout refresh_income_detail;
    /**
     * Next page number to request; getCurrentPage returns it and then advances it, so after a
     * request is sent it already points one page ahead.
     */
    private int mCurrentPage = 1;
    String deviceID;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_income_detail;
    }

    @Override
    protected void initView() {
        tv_back = findViewById(R.id.tv_back);

        tv_back.setOnClickListener(v -> {
            finish();
        });

        refresh_income_detail = findViewById(R.id.refresh_income_detail);
        refresh_income_detail.setOnRefreshListener(this);

        // Both values go with every order-list request; a missing entry yields an empty string.
        deviceID = SpUtils.getString(this,"ali_deviceId","");
        token = SpUtils.getString(this,"token","");

        Intent i = getIntent();
        income_date = i.getStringExtra("income_date");
        String count_num = i.getStringExtra("count_num");
        String price = i.getStringExtra("price");

        // The first request starts before the adapter below exists; its result handlers reach the
        // adapter only after the response is posted back to the main thread.
        if (!NetworkConnectionUtils.isConnected(this)) {
            MessageUtils.showShortToast(this, "您没有连接网络");
        } else{
            getOrder(true,income_date);

        }

        order_recycler = findViewById(R.id.order_recycler);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        order_recycler.setLayoutManager(linearLayoutManager);
        orderManagerAdapter = new OrderManagerAdapter();
        order_recycler.setAdapter(orderManagerAdapter);

        View headView = getLayoutInflater().inflate(R.layout.item_order_header, order_recycler, false);
        mTvGetAllMoney = headView.findViewById(R.id.all_get_money);
        mTvAllNum = headView.findViewById(R.id.all_num);
        tv_title_date = headView.findViewById(R.id.tv_title_date);
        tv_title_date.setText(income_date);
        mTvGetAllMoney.setText(price);
        mTvAllNum.setText("共计" + count_num + "笔");
        orderManagerAdapter.addHeaderView(headView);
        //设置动画
        orderManagerAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        orderManagerAdapter.bindToRecyclerView(order_recycler);
        orderManagerAdapter.setEmptyView(R.layout.empty_view, order_recycler);
        // Fires when the list scrolls to its end and asks getOrder for the next page of the same
        // date, appending rather than replacing.
        orderManagerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getOrder(false,income_date);
            }
        }, order_recycler);

    }


    @NonNull
    private String getCurrentPage() {
        // Post-increment: a refresh sends "1" and leaves the counter at 2; the next load-more
        // sends "2" and leaves 3.
        return String.valueOf(mCurrentPage++);
    }

    /**
     * Undoes the advance after a failed request so a retry asks for the same page: if page 2
     * fails, the counter drops from 3 back to 2; values below 1 are set to 1.
     */
    private void rollBackPage() {
        if (mCurrentPage < 1) mCurrentPage = 1;
        else mCurrentPage--;
    }

    private void resetPage() {
        mCurrentPage = 1;
    }
    /**
     * @param isRefresh 刷新或加载更多的标志
     *                  获取账户流水记录
     */
    @SuppressLint("CheckResult")
    @MainThread
    public void getOrder(final boolean isRefresh, String startDate) {
        // A refresh restarts from page 1 and shows the spinner unless the swipe gesture has
        // already started it.
        if (isRefresh) {
            resetPage();
            if (!refresh_income_detail.isRefreshing()) refresh_income_detail.setRefreshing(true);
        }
        // Arguments are device id, token, page, page size "10", and the same date as start and
        // end, so only that one day is requested.
        RetrofitOrderList.getInstance().getOrderList(deviceID, token,
                getCurrentPage(), "10", startDate, startDate)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                  // A code of -4 hands this activity and the device id to IOSDialogUtil.LoginNot;
                  // the rows in the response are still processed below.
                  if(model.getCode()==-4)
                  {
                      IOSDialogUtil.LoginNot( IncomeDetailActivity.this,deviceID);
                  }
                    // Non-empty page: a refresh replaces the list, while a load-more appends and
                    // lets the adapter request the next page.
                    if (model != null && model.getData().getResult().size() > 0) {
                        if (isRefresh) {
                            orderManagerAdapter.setNewData(model.getData().getResult());
                            refresh_income_detail.setRefreshing(false);
                        } else {
                            orderManagerAdapter.addData(model.getData().getResult());
                            orderManagerAdapter.loadMoreComplete();
                        }
                    } else {
                        // Empty page: a refresh clears the list so the empty view can show; a
                        // load-more marks the end so no further pages are requested.
                        if (isRefresh) {
                            orderManagerAdapter.setNewData(null);
                            refresh_income_detail.setRefreshing(false);
                        } else {
                            orderManagerAdapter.loadMoreEnd();
                        }
                    }
                }, e -> {
                    // Any error clears the list on refresh or marks load-more as failed so it can
                    // be retried, then rolls the page counter back by one.
                    if (isRefresh) {
                        orderManagerAdapter.setNewData(null);
                        refresh_income_detail.setRefreshing(false);
                    } else orderManagerAdapter.loadMoreFail();
                    rollBackPage();
                });
    }




    @Override
    public void onRefresh() {
        getOrder(true,income_date);
    }
}
