/*
 * Lets the user pick a date range in a drop-down filter popup and shows the orders in that range,
 * either one row per order or one row per day, under a header with the range, the total income and
 * the order count. On start the quick ranges are fetched from the server and the popup opens with
 * them. Confirming a range stores mStartTime and mEndTime. It then reloads the header through
 * getHeadInfo and the list through getOrder. The ding button swaps between the two adapters, and
 * each adapter keeps its own page counter for pull-to-refresh and load-more paging.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.OrderManagerAdapter;
import com.fenvario.www.bxhelper.adapters.OrderManagerDayAdapter;
import com.fenvario.www.bxhelper.model.FiltrateBean;
import com.fenvario.www.bxhelper.model.OrderListModel;
import com.fenvario.www.bxhelper.model.OrderTimeBean;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.net.RetrofitOrderList;
import com.fenvario.www.bxhelper.utils.AppUtil;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.utils.StringUtils;
import com.fenvario.www.bxhelper.widgets.FlowPopWindow;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SelectActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created lazily by showPopWindow and reused afterwards, so it stays null until the popup is
     * first needed.
     */
    private FlowPopWindow flowPopWindow;

    private TextView tv_back;


    /**
     * 弹出popwindow的按钮
     */
    private ImageView show_pop;
    /**
     * Anchor view under which the filter popup drops down.
     */
    private FrameLayout popwindow_show;

    /**
     * Starts as true so that the changeAdapter(false) call in initView gets past the early-return
     * check and builds the per-order adapter as the first list.
     */
    private boolean mCurrentAdapterIsDay = true;
    /**
     * Each adapter is created once and kept, so switching back reuses its rows, header and
     * load-more setup.
     */
    private OrderManagerAdapter orderManagerAdapter;
    private OrderManagerDayAdapter mOrderManagerDayAdapter;
    private RecyclerView select_recycler;
    /**
     * Next page number to request for the per-order list; getCurrentPage hands it out and advances
     * it.
     */
    private int mCurrentPage = 1;
    private SwipeRefreshLayout mSrlRefresh;
    /**
     * Read once in initView and passed to every request and to the login dialog.
     */
    String deviceID;
    String token;
    /**
     * 头部时间段
     */
    private TextView tv_title_date;
    /**
     * 头部总收入
     */
    private TextView mTvGetAllMoney;
    private TextView mTvAllNum;

    /**
     * Null until a filter is confirmed; requests send them through StringUtils.nonNull, and
     * onRefresh does nothing while either is empty.
     */
    private String mStartTime;
    private String mEndTime;
    /**
     * Toggles between the day view and the per-order view; it is made visible once a filter has
     * been confirmed.
     */
    private ImageView ding;
    /**
     * Page counter for the per-day list, kept separately so each mode resumes its own paging.
     */
    private int mDayCurrentPage = 1;


    /**
     * 点击返回时，防止popwindow没有关闭的情况
     */
    @Override
    public void onBackPressed() {
        // Back first closes an open filter popup and only leaves the screen when no popup is
        // showing.
        if (flowPopWindow != null && flowPopWindow.isShowing()) {
            flowPopWindow.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        token = SpUtils.getString(this, "token", "");
        // The quick-range request is posted so it runs after initView returns; its response opens
        // the popup through initParam, and that popup needs the window to be in place.
        getWindow().getDecorView().post(() -> {
            orderTime(deviceID, token);
        });
        mSrlRefresh = findViewById(R.id.refresh_select_order);
        mSrlRefresh.setOnRefreshListener(this);
        tv_back = findViewById(R.id.tv_back);
        popwindow_show = findViewById(R.id.popwindow_show);
        select_recycler = findViewById(R.id.select_recycler);
        show_pop = findViewById(R.id.show_pop);
        ding = findViewById(R.id.ding);
        ding.setOnClickListener(v -> {
            // Flips the mode and mirrors it in the button's selected state. The adapter is
            // switched before getHeadInfo so the header fields point at the header that is now
            // visible, then both header and list reload from page 1.
            boolean daySelected = !mCurrentAdapterIsDay;
            v.setSelected(daySelected);
            changeAdapter(daySelected);
            getHeadInfo(deviceID, token);
            getOrder(true, deviceID, token);
        });

        show_pop.setOnClickListener(v -> showPopWindow());
        tv_back.setOnClickListener(v -> onBackPressed());

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        select_recycler.setLayoutManager(layoutManager);
        // Because the flag starts as true, this first call builds and binds the per-order adapter.
        changeAdapter(false);

    }

    private void changeAdapter(boolean dayAdapter) {
        // Calling with the current mode is a no-op, so the visible data and page counter stay
        // untouched.
        if (dayAdapter == mCurrentAdapterIsDay) {
            return;
        }

        mCurrentAdapterIsDay = dayAdapter;

        BaseQuickAdapter adapter;
        // Stays true only when the adapter was just created, so the header, empty view and
        // load-more listener are attached exactly once per adapter.
        boolean needInitLoadMore = true;
        if (mCurrentAdapterIsDay) {
            if (mOrderManagerDayAdapter == null) {
                mOrderManagerDayAdapter = new OrderManagerDayAdapter();
            } else {
                needInitLoadMore = false;
                // A reused adapter still has its own header, so the header TextView fields must be
                // re-pointed at it; getHeadInfo writes into whichever header was bound last.
                initHeaderView(mOrderManagerDayAdapter.getHeaderLayout());
            }
            //点击每一项跳转到当天的收入详情
            adapter = mOrderManagerDayAdapter;
            // Reassigned on every switch to day mode; a tap opens IncomeDetailActivity with that
            // day's date, order count and price from the tapped row.
            mOrderManagerDayAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    String incomeDate = mOrderManagerDayAdapter.getData().get(position).getTime1();
                    String countNum = mOrderManagerDayAdapter.getData().get(position).getCount_num();
                    String price = mOrderManagerDayAdapter.getData().get(position).getPrice();
                    Intent intent = new Intent(SelectActivity.this, IncomeDetailActivity.class);
                    intent.putExtra("income_date", incomeDate);
                    intent.putExtra("count_num", countNum);
                    intent.putExtra("price", price);
                    startActivity(intent);
                }
            });

        } else {
            //初始化订单数据列表
            //填充查单的数据
            if (orderManagerAdapter == null) {
                orderManagerAdapter = new OrderManagerAdapter();
            } else {
                needInitLoadMore = false;
                initHeaderView(orderManagerAdapter.getHeaderLayout());
            }
            adapter = orderManagerAdapter;
        }

        select_recycler.setAdapter(adapter);
        if (needInitLoadMore) {
            // One-time setup of a new adapter; the header inflated here is the one initHeaderView
            // binds for later header updates.
            adapter.bindToRecyclerView(select_recycler);
            adapter.addHeaderView(getLayoutInflater().inflate(R.layout.item_order_header, select_recycler, false));
            initHeaderView(adapter.getHeaderLayout());
            adapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
            adapter.setEmptyView(R.layout.empty_view, select_recycler);
            adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
                @Override
                public void onLoadMoreRequested() {
                    // Load-more always asks for the next page of whichever mode is active, with
                    // isRefresh set to false.
                    SelectActivity.this.getOrder(false, deviceID, token);
                }
            }, select_recycler);
        }
    }

    /**
     * Caches the three header TextViews of the given header so getHeadInfo can fill them.
     */
    private void initHeaderView(View header) {
        tv_title_date = header.findViewById(R.id.tv_title_date);
        mTvGetAllMoney = header.findViewById(R.id.all_get_money);
        mTvAllNum = header.findViewById(R.id.all_num);

    }

    @NonNull
    private String getCurrentPage() {
        // Returns the active mode's counter and then advances it. For example, after a refresh
        // reset it returns "1" and leaves the counter at 2, so the next load-more asks for "2".
        String pageIndex;
        if (mCurrentAdapterIsDay) {
            pageIndex = String.valueOf(mDayCurrentPage++);

        } else {
            pageIndex = String.valueOf(mCurrentPage++);

        }
        return pageIndex;
    }

    /**
     * Undoes the advance made by getCurrentPage after a failed request, so a retry asks for the
     * same page; for example, a failed request for page 3 leaves the counter at 4, and this brings
     * it back to 3.
     */
    private void rollBackPage() {
        if (mCurrentAdapterIsDay) {
            // Keeps the counter at 1 or above.
            if (mDayCurrentPage < 1) {
                mDayCurrentPage = 1;
            } else {
                mDayCurrentPage--;
            }
        } else {
            if (mCurrentPage < 1) {
                mCurrentPage = 1;
            } else {
                mCurrentPage--;
            }
        }
    }

    /**
     * Only the active mode's counter goes back to 1; the other mode keeps its position.
     */
    private void resetPage() {
        if (mCurrentAdapterIsDay) {
            mDayCurrentPage = 1;
        } else {
            mCurrentPage = 1;
        }
    }


    @SuppressLint("CheckResult")
    @MainThread
    public void getOrder(boolean isRefresh, String deviceId, String token) {

        // Day mode uses its own endpoint and adapter, so it is handled entirely by getDayOrder.
        if (mCurrentAdapterIsDay) {
            getDayOrder(isRefresh, deviceId, token);
            return;
        }

        // A refresh restarts at page 1 and shows the spinner unless a pull gesture already started
        // it.
        if (isRefresh) {
            resetPage();
            if (!mSrlRefresh.isRefreshing()) {
                mSrlRefresh.setRefreshing(true);
            }
        }
        // Requests pages of 10 rows for the stored range; the page argument is taken, and the
        // counter advanced, before the request is sent.
        RetrofitOrderList.getInstance().getOrderList(deviceId, token, getCurrentPage(), "10", StringUtils.nonNull(mStartTime), StringUtils.nonNull(mEndTime))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OrderListModel>() {
                    @Override
                    public void accept(OrderListModel orderListModel) throws Exception {
                        // A code of -4 shows the login dialog before the destroyed-activity check
                        // runs.
                        if (orderListModel.getCode() == -4) {
                            IOSDialogUtil.LoginNot(SelectActivity.this, deviceID);
                        }
                        // Once the activity is destroyed, the result is dropped without touching
                        // the views.
                        if (AppUtil.isActivityDestroy(SelectActivity.this)) {
                            return;
                        }
                        // Rows on a refresh replace the list and stop the spinner; rows on a
                        // load-more are appended and the footer is marked complete.
                        if (orderListModel != null && orderListModel.getData().getResult().size() > 0) {

                            if (isRefresh) {
                                orderManagerAdapter.setNewData(orderListModel.getData().getResult());
                                mSrlRefresh.setRefreshing(false);
                            } else {
                                orderManagerAdapter.addData(orderListModel.getData().getResult());
                                orderManagerAdapter.loadMoreComplete();
                            }

                        } else {
                            // No rows on a refresh clears the list so the empty view shows; no
                            // rows on a load-more marks the end, which stops further load-more
                            // calls.
                            if (isRefresh) {
                                orderManagerAdapter.setNewData(null);
                                mSrlRefresh.setRefreshing(false);
                            } else {
                                orderManagerAdapter.loadMoreEnd();
                            }
                        }
                    }
                }, e -> {
                    if (AppUtil.isActivityDestroy(SelectActivity.this)) {
                        return;
                    }
                    // A failed refresh clears the list, while a failed load-more shows the retry
                    // footer; in both cases the page counter is rolled back.
                    if (isRefresh) {
                        orderManagerAdapter.setNewData(null);
                        mSrlRefresh.setRefreshing(false);
                    } else {
                        orderManagerAdapter.loadMoreFail();
                    }

                    //网络失败后回滚页数
                    rollBackPage();
                });
    }


    /**
     * Same paging and spinner rules as getOrder, but for per-day totals read from getList and
     * shown in the day adapter.
     */
    @SuppressLint("CheckResult")
    @MainThread
    public void getDayOrder(boolean isRefresh, String deviceId, String token) {

        if (isRefresh) {
            resetPage();
            if (!mSrlRefresh.isRefreshing()) {
                mSrlRefresh.setRefreshing(true);
            }
        }
        RetrofitHelper.getInstance().getOrderListDay(deviceId, token, getCurrentPage(), "10", StringUtils.nonNull(mStartTime), StringUtils.nonNull(mEndTime))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderListDayModel -> {
                    if (orderListDayModel.getCode() == -4) {
                        IOSDialogUtil.LoginNot(SelectActivity.this, deviceID);
                    }
                    if (AppUtil.isActivityDestroy(SelectActivity.this)) {
                        return;
                    }
                    if (orderListDayModel != null && orderListDayModel.getData().getList().size() > 0) {

                        if (isRefresh) {
                            mOrderManagerDayAdapter.setNewData(orderListDayModel.getData().getList());
                            mSrlRefresh.setRefreshing(false);
                        } else {
                            mOrderManagerDayAdapter.addData(orderListDayModel.getData().getList());
                            mOrderManagerDayAdapter.loadMoreComplete();
                        }

                    } else {
                        if (isRefresh) {
                            mOrderManagerDayAdapter.setNewData(null);
                            mSrlRefresh.setRefreshing(false);
                        } else {
                            mOrderManagerDayAdapter.loadMoreEnd();
                        }
                    }
                }, e -> {
                    if (AppUtil.isActivityDestroy(SelectActivity.this)) {
                        return;
                    }
                    if (isRefresh) {
                        mOrderManagerDayAdapter.setNewData(null);
                        mSrlRefresh.setRefreshing(false);
                    } else {
                        mOrderManagerDayAdapter.loadMoreFail();
                    }
                    //网络失败后回滚页数
                    rollBackPage();
                });
    }

    @SuppressLint("CheckResult")
    private void getHeadInfo(String deviceId, String token) {
        // Fetches the totals for the stored range and fills the three header fields that
        // initHeaderView last bound.
        RetrofitHelper.getInstance().getOrderTotalNum(deviceId, token, StringUtils.nonNull(mStartTime), StringUtils.nonNull(mEndTime))
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderTotalModel -> {
                    if (orderTotalModel.getCode() == 1) {
                        String total_price = orderTotalModel.getData().getPrice();
                        // A missing or empty total is shown as "0".
                        if (!"".equals(total_price) && total_price != null) {
                            mTvGetAllMoney.setText(total_price);
                        } else {
                            mTvGetAllMoney.setText("0");
                        }

                        String count_num = orderTotalModel.getData().getCount_num();
                        String t1 = orderTotalModel.getData().getT1();
                        String t2 = orderTotalModel.getData().getT2();
                        // The header shows the server's own range bounds, t1 and t2, which are not
                        // necessarily the dates that were sent.
                        tv_title_date.setText(t1 + " 到 " + t2);
                        mTvAllNum.setText("共计 " + count_num + " 笔");
                    }

                    if (orderTotalModel.getCode() == -4) {
                        IOSDialogUtil.LoginNot(SelectActivity.this, deviceID);
                    }
                }, e -> {
                    // On a network error the header shows question-mark placeholders instead of
                    // stale numbers.
                    mTvGetAllMoney.setText("?");
                    tv_title_date.setText("?? 到 ??");
                    mTvAllNum.setText("共计 ? 笔");
                    e.getMessage();
                });
    }

    /**
     * 加载快速筛选数组的popwindow
     */
    public void showPopWindow() {
        // The popup, its touch rule and its confirm handler are set up only once; later calls just
        // show it again.
        if (flowPopWindow == null) {
            flowPopWindow = new FlowPopWindow(this);
            flowPopWindow.setTouchInterceptor(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for ACTION_OUTSIDE consumes touches outside the popup, so
                    // only the popup's own controls close it.
                    return event.getAction() == MotionEvent.ACTION_OUTSIDE;
                }
            });
            flowPopWindow.setOnConfirmClickListener(new FlowPopWindow.OnConfirmClickListener() {
                @Override
                public void onConfirmClick(String startTime, String endTime) {
                    //判断时间是否合格
                    if (startTime.isEmpty()) {
                        // An empty start date turns the choice into a single-day range ending at
                        // endTime.
                        startTime = endTime;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
                    try {
                        Date startDate = sdf.parse(startTime);
                        Date endDate = sdf.parse(endTime);
                        // Rejects a start date after the end date and keeps the popup state
                        // unchanged.
                        if (startDate.getTime() > endDate.getTime()) {
                            MessageUtils.showShortToast(SelectActivity.this, "起始时间不能大于结束时间，请重新选择");
                            return;
                        }
                    } catch (ParseException e) {
                        // A date that fails to parse is only logged, and the range is still
                        // applied below.
                        e.printStackTrace();
                    }

                    String dateTag = null;
                    // Finds the first selected quick-range chip across all groups; a selected chip
                    // overrides the typed dates.
                    for (FiltrateBean dataTime : flowPopWindow.getAdapterDataList()) {
                        List<FiltrateBean.Children> children = dataTime.getChildren();
                        boolean hasTag = false;
                        for (int i = 0, size = children.size(); i < size; i++) {
                            if (children.get(i).isSelected()) {
                                // Chip index i maps straight into orderTimeBeans, because
                                // initParam built the chips in the same 3, 7, 30 day order. For
                                // example, the second chip gives the server date for the last 7
                                // days.
                                dateTag = orderTimeBeans.get(i).getDate();
                                hasTag = true;
                                break;
                            }
                        }
                        if (hasTag) {
                            break;
                        }
                    }

                    // Without a chip the typed range is used; with one, the range runs from the
                    // chip's server date to today's date as yyyy-MM-dd.
                    if (TextUtils.isEmpty(dateTag)) {
                        mStartTime = startTime;
                        mEndTime = endTime;
                    } else {
                        String currentDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(System.currentTimeMillis()));
                        mStartTime = dateTag;
                        mEndTime = currentDate;
                    }
                    getHeadInfo(deviceID, token);
                    getOrder(true, deviceID, token);
                    // Now that a range exists, the mode toggle is shown.
                    ding.setVisibility(View.VISIBLE);
                }
            });
        }
        flowPopWindow.showAsDropDown(popwindow_show);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // popwindow显示时拦截所有触摸事件
        if (flowPopWindow != null && flowPopWindow.isShowing()) {
            // While the popup is showing, every touch to the activity is swallowed so the list
            // underneath cannot be scrolled or tapped.
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select;
    }


    /**
     * Builds one "快速筛选" group with one chip per label. It opens the popup first, which also
     * guarantees flowPopWindow exists, and then hands it the group.
     */
    private void initParam(String date1, String date2, String date3) {
        if (AppUtil.isActivityDestroy(this)) {
            return;
        }
        String array[] = {date1, date2, date3};
        FiltrateBean filtrateBean = new FiltrateBean();
        filtrateBean.setTypeName("快速筛选");

        List<FiltrateBean.Children> childrenList = new ArrayList<>();
        for (String date : array) {
            FiltrateBean.Children children = new FiltrateBean.Children();
            children.setValue(date);
            childrenList.add(children);
        }
        filtrateBean.setChildren(childrenList);
        showPopWindow();
        //获取flowPopWindow对象上的适配器，设置快速筛选数组
        flowPopWindow.getAdapter().setDataList(filtrateBean);

    }

    /**
     * Quick ranges in chip order, each pairing a label with the server's start date; showPopWindow
     * reads the date by chip index.
     */
    List<OrderTimeBean> orderTimeBeans = new ArrayList<>();

    @SuppressLint("CheckResult")
    private void orderTime(String deviceId, String token) {
        RetrofitHelper.getInstance().getOrderTime(deviceId, token)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderTimeModel -> {
                    // Only a success code builds the three ranges; the labels become chip text,
                    // while the dates stay here for the confirm handler.
                    if (orderTimeModel.getCode() == 1) {
                        String date1 = orderTimeModel.getData().getT3();
                        String date2 = orderTimeModel.getData().getT7();
                        String date3 = orderTimeModel.getData().getT30();
                        orderTimeBeans.add(new OrderTimeBean("最近3天", date1));
                        orderTimeBeans.add(new OrderTimeBean("最近7天", date2));
                        orderTimeBeans.add(new OrderTimeBean("最近30天", date3));
                        initParam(orderTimeBeans.get(0).getName()
                                , orderTimeBeans.get(1).getName()
                                , orderTimeBeans.get(2).getName());
                    }
                    if (orderTimeModel.getCode() == -4) {
                        IOSDialogUtil.LoginNot(SelectActivity.this, deviceID);
                    }
                }, e -> {

                });
    }

    @Override
    public void onRefresh() {
        // Until a filter has been confirmed there is nothing to reload, so the pull spinner is
        // just stopped.
        if (TextUtils.isEmpty(mStartTime) || TextUtils.isEmpty(mEndTime)) {
            mSrlRefresh.setRefreshing(false);
            return;
        }

        //清空数据,底部错误恢复"加载更多"的选项
        getHeadInfo(deviceID, token);
        getOrder(true, deviceID, token);
    }
}
