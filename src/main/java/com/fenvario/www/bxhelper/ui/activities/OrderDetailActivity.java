/*
 * Shows a paged list of account entries with pull-to-refresh, load-more and an empty view. The
 * "pd" extra decides which of two endpoints feeds the list, both asked for ten items per page, and
 * the first load, refresh and load-more all use that same choice. mCurrentPage is shared by every
 * request: a refresh sets it back to 1, each request takes the current value and advances it, and
 * any failure steps it back so the next load-more asks for the same page again. Responses arrive
 * on the main thread, where a refresh replaces the list and a load-more appends to it.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.OrderDetailsAdapter;
import com.fenvario.www.bxhelper.model.OrderListModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

/**
 * 账务明细
 */
public class OrderDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private RecyclerView account_recyclers;
    private TextView back;
    private SwipeRefreshLayout swipeRefreshLayout;
    private OrderDetailsAdapter orderDetailsAdapter;
    String token;
    /**
     * Number of the next page to request, starting at 1.
     */
    private int mCurrentPage = 1;
    private int pd;
    private TextView account_deatils_head_title;
    /**
     * Taken from the "pid" extra and sent only by getOrderDetail.
     */
    private int bill_id;
    /**
     * Header title shown when getOrderDetail returns a non-empty page.
     */
    private String sname;

    @Override
    protected int getContentViewId() {
        return R.layout.account_details;
    }

    @Override
    protected void initView() {
        account_recyclers = findViewById(R.id.account_recyclers);
        back = findViewById(R.id.back);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        account_recyclers.setLayoutManager(linearLayoutManager);
        orderDetailsAdapter = new OrderDetailsAdapter();
        account_recyclers.setAdapter(orderDetailsAdapter);

        // Inflated against the RecyclerView without attaching it, so the adapter can add it as a
        // header; its title text is set on each successful non-empty load.
        View headView = getLayoutInflater().inflate(R.layout.account_details_head, account_recyclers, false);
        account_deatils_head_title = headView.findViewById(R.id.account_deatils_head_title);
        orderDetailsAdapter.addHeaderView(headView);
        orderDetailsAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        orderDetailsAdapter.bindToRecyclerView(account_recyclers);
        orderDetailsAdapter.setEmptyView(R.layout.empty_view, account_recyclers);

        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // "pd" equal to 1 selects getOrderWeiDetail; any other value, including the default 0,
        // selects getOrderDetail with the "pid" extra as bill_id.
        pd = this.getIntent().getIntExtra("pd", 0);
        bill_id = this.getIntent().getIntExtra("pid", 0);
        sname = this.getIntent().getStringExtra("sname");

        // When offline nothing is loaded and the empty view remains until a refresh or load-more
        // succeeds.
        if (!NetworkConnectionUtils.isConnected(this)) {
            MessageUtils.showShortToast(this, "您没有连接网络");
        } else {
            if (pd == 1) {
                getOrderWeiDetail(true);
            } else {
                getOrderDetail(true);
            }
        }

        //加载更多
        orderDetailsAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            // Load-more passes false, so the page counter is not reset and the results are
            // appended.
            @Override
            public void onLoadMoreRequested() {
                if (pd == 1) {
                    getOrderWeiDetail(false);
                } else {
                    getOrderDetail(false);
                }
            }
        }, account_recyclers);
    }

    @NonNull
    private String getCurrentPage() {
        // Post-increment: with mCurrentPage at 1 this returns "1" and leaves 2 for the next call.
        return String.valueOf(mCurrentPage++);
    }

    private void rollBackPage() {
        // Undoes the advance made by getCurrentPage. Example: the load-more for page 2 leaves the
        // counter at 3, a failure brings it back to 2, and the retry requests "2" again; a value
        // below 1 is set to 1 instead.
        if (mCurrentPage < 1) {
            mCurrentPage = 1;
        } else {
            mCurrentPage--;
        }
    }

    private void resetPage() {
        mCurrentPage = 1;
    }


    @SuppressLint("CheckResult")
    @MainThread
    public void getOrderWeiDetail(boolean isRefresh) {
        // A refresh starts again from page 1; the spinner is switched on only when it is not
        // already showing, as on the first load.
        if (isRefresh) {
            resetPage();
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
        // Token and device id are read from preferences again on every request, not cached from an
        // earlier one.
        token = SpUtils.getString(this, "token", "");
        String deviceID = SpUtils.getString(this, "ali_deviceId", "");
        // Page size is fixed at "10", and the last argument is always 1, unlike getOrderDetail,
        // which passes bill_id.
        RetrofitHelper.getInstance().getOrderWeiListDetail(deviceID, token, getCurrentPage(), "10", 1)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OrderListModel>() {
                    @Override
                    public void accept(OrderListModel orderListModel) throws Exception {
                        int code = orderListModel.getCode();
                        // The code==1 check below still runs, so a -4 reply also takes the failure
                        // branch after the dialog opens.
                        if (code == -4) {
                            IOSDialogUtil.LoginNot(OrderDetailActivity.this, deviceID);
                        }
                        if (orderListModel.getCode() == 1) {
                            if (orderListModel != null && orderListModel.getData().getResult().size() > 0) {
                                // The header shows the T1 and T2 fields of the response joined by
                                // "到".
                                account_deatils_head_title.setText(orderListModel.getData().getT1() + "到" +orderListModel.getData().getT2());
                                if (isRefresh) {
                                    orderDetailsAdapter.setNewData(orderListModel.getData().getResult());
                                    swipeRefreshLayout.setRefreshing(false);
                                } else {
                                    orderDetailsAdapter.addData(orderListModel.getData().getResult());
                                    orderDetailsAdapter.loadMoreComplete();
                                }
                            } else {
                                // An empty page clears the list on refresh, which lets the empty
                                // view show, or marks the end of loading on load-more; in both
                                // cases the page counter is not rolled back.
                                if (isRefresh) {
                                    orderDetailsAdapter.setNewData(null);
                                    swipeRefreshLayout.setRefreshing(false);
                                } else {
                                    orderDetailsAdapter.loadMoreEnd();
                                }
                            }
                        } else {
                            // Any other code is a failed page, handled as the error path below.
                            orderDetailsAdapter.loadMoreFail();
                            swipeRefreshLayout.setRefreshing(false);
                            rollBackPage();
                        }
                    }
                }, throwable -> {
                    // Only a MyParseException carries a ResultBean, and its message is shown only
                    // when that bean's code is not 1.
                    if (throwable instanceof MyParseException) {
                        ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                        if (resultBean != null && resultBean.getCode() != 1) {
                            Toast.makeText(this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Every error stops both the load-more footer and the refresh spinner and
                    // steps the page back.
                    orderDetailsAdapter.loadMoreFail();
                    swipeRefreshLayout.setRefreshing(false);
                    rollBackPage();

                });
    }


    @SuppressLint("CheckResult")
    @MainThread
    public void getOrderDetail(boolean isRefresh) {
        if (isRefresh) {
            resetPage();
            if (!swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(true);
            }
        }
        token = SpUtils.getString(this, "token", "");
        String deviceID = SpUtils.getString(this, "ali_deviceId", "");
        // Same paging as getOrderWeiDetail, but the last argument is bill_id from the "pid" extra.
        RetrofitHelper.getInstance().getOrderItemListDetail(deviceID, token, getCurrentPage(), "10", bill_id)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OrderListModel>() {
                    @Override
                    public void accept(OrderListModel orderListModel) throws Exception {
                        int code = orderListModel.getCode();
                        String msg = orderListModel.getMsg();
                        // Here -4 is handled apart from the toast branch, so it opens the login
                        // dialog without a message, then still reaches the failure block below.
                        if (code == -4) {
                            IOSDialogUtil.LoginNot(OrderDetailActivity.this, deviceID);
                        } else if (code == 1) {
                            if (orderListModel != null && orderListModel.getData().getResult().size() > 0) {
                                // Unlike getOrderWeiDetail, the header text comes from the "sname"
                                // extra and not from the response.
                                account_deatils_head_title.setText(sname);
                                if (isRefresh) {
                                    orderDetailsAdapter.setNewData(orderListModel.getData().getResult());
                                    swipeRefreshLayout.setRefreshing(false);
                                } else {
                                    orderDetailsAdapter.addData(orderListModel.getData().getResult());
                                    orderDetailsAdapter.loadMoreComplete();
                                }
                            } else {
                                if (isRefresh) {
                                    orderDetailsAdapter.setNewData(null);
                                    swipeRefreshLayout.setRefreshing(false);
                                } else {
                                    orderDetailsAdapter.loadMoreEnd();
                                }
                            }
                        } else {
                            // Any other code shows the server message before the failure block
                            // below runs.
                            Toast.makeText(OrderDetailActivity.this, msg.toString(), Toast.LENGTH_SHORT).show();
                        }
                        // Any code other than 1 is a failed page, handled as the error path below.
                        if (code != 1) {
                            orderDetailsAdapter.loadMoreFail();
                            swipeRefreshLayout.setRefreshing(false);
                            rollBackPage();
                        }
                    }
                }, throwable -> {
                    // Errors here show no message, unlike in getOrderWeiDetail; the list state is
                    // restored the same way.
                    orderDetailsAdapter.loadMoreFail();
                    swipeRefreshLayout.setRefreshing(false);
                    rollBackPage();
                });
    }

    @Override
    public void onRefresh() {
        if (pd == 1) {
            getOrderWeiDetail(true);
        } else {
            getOrderDetail(true);
        }
    }
}
