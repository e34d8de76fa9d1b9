/*
 * Shows today's orders in a pull-to-refresh list, with a header for today's total income and order
 * count, and checks the server for app updates. initView reads the saved token and device id, then
 * builds the list with its header, empty view and load-more listener. When the network is
 * connected it fetches the header totals and the first page; onResume and pull-to-refresh repeat
 * both fetches, and load-more fetches the next page. mCurrentPage is the shared paging state: each
 * request takes its current value and advances it, a refresh resets it to 1, and a failed request
 * steps it back. onStart asks for update info and shows a forced or optional dialog. Confirming
 * checks that the app is enabled and, on Android O and later, that it may install unknown apps,
 * then starts the download service with the URL kept in downUrl.
 */
package com.fenvario.www.bxhelper.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.ams.common.global.AmsGlobalHolder;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.OrderManagerAdapter;
import com.fenvario.www.bxhelper.model.AppUpdateModel;
import com.fenvario.www.bxhelper.model.OrderListModel;
import com.fenvario.www.bxhelper.model.OrderTotalModel;
import com.fenvario.www.bxhelper.mvp.BaseFragment;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.net.RetrofitOrderList;
import com.fenvario.www.bxhelper.ui.activities.LineChartActivity;
import com.fenvario.www.bxhelper.ui.activities.SelectActivity;
import com.fenvario.www.bxhelper.update.AppInnerDownLoder;
import com.fenvario.www.bxhelper.update.DownLoadService;
import com.fenvario.www.bxhelper.utils.AppUtil;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.utils.StringUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

public class OrderManagerFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private ImageView jump_select;
    private RecyclerView order_recycler;
    private OrderManagerAdapter orderManagerAdapter;
    private ImageView jump_line_chart;
    private TextView mTvGetAllMoney;
    private TextView mTvAllNum;
    private SwipeRefreshLayout order_refresh;
    private AlertDialog.Builder mDialog;
    /**
     * Device id and token are read from SharedPreferences in initView, with an empty string when
     * absent, and are sent with every request here.
     */
    String deviceID;
    String token;
    /**
     * One-based number of the next page to request; getCurrentPage reads and advances it,
     * resetPage and rollBackPage adjust it.
     */
    private int mCurrentPage = 1;
    /**
     * Set once in initView to the date as yyyy-MM-dd, for example 2000-01-31, and used as both the
     * start and the end date, so the list and totals each cover a single day.
     */
    String currentDate;

    String updateOnce;
    /**
     * Holds the update URL from the last update answer, so onActivityResult can resume the install
     * after the permission screen returns.
     */
    String downUrl;

    @Override
    protected void initView(View view) {
        token = SpUtils.getString(getActivity(), "token","");
        deviceID = SpUtils.getString(getActivity(), "ali_deviceId","");

        order_recycler = view.findViewById(R.id.order_recycler);

        //获取当前日期
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        // The date comes from the device clock at view creation and is not recomputed on later
        // refreshes.
        Date date = new Date(System.currentTimeMillis());
        currentDate = sdf.format(date);
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        order_recycler.setLayoutManager(manager);
        jump_select = view.findViewById(R.id.jump_select);
        order_refresh = view.findViewById(R.id.order_refresh);
        order_refresh.setOnRefreshListener(this);


        jump_select.setOnClickListener(v -> {
            Intent selectIntent = new Intent(getActivity(), SelectActivity.class);
            startActivity(selectIntent);
        });
        orderManagerAdapter = new OrderManagerAdapter();


        //头布局
        orderManagerAdapter.setHeaderAndEmpty(true);
        // Inflated against the recycler for its layout params but not attached (false), because
        // addHeaderView attaches it.
        View headView = getLayoutInflater().inflate(R.layout.item_home_order_header, order_recycler, false);
        mTvGetAllMoney = headView.findViewById(R.id.all_get_money);
        mTvAllNum = headView.findViewById(R.id.all_num);
        jump_line_chart = headView.findViewById(R.id.jump_line_chart);
        orderManagerAdapter.addHeaderView(headView);
        jump_line_chart.setOnClickListener(v -> {
            Intent lineIntent = new Intent(getActivity(), LineChartActivity.class);
            startActivity(lineIntent);
        });

        orderManagerAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        orderManagerAdapter.bindToRecyclerView(order_recycler);
        // The empty view replaces the list body whenever setNewData gets null or an empty list.
        orderManagerAdapter.setEmptyView(R.layout.empty_view,order_recycler);
        //加载更多
        orderManagerAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Passing false makes the request use the already advanced page number and append
                // its rows instead of replacing them.
                getOrder(false);
            }
        },order_recycler);
        order_recycler.setAdapter(orderManagerAdapter);
        //判断网络是否连接
        if (!NetworkConnectionUtils.isConnected(getContext())) {
            MessageUtils.showShortToast(getActivity(),"您没有连接网络");
        }else {
            getHeadInfo();
            getOrder(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        //更新app
        updateApp();
    }

    @Override
    public void onResume() {
        super.onResume();
        //进入fragment再更新一次订单数据
        getOrder(true);
        getHeadInfo();
    }

    @NonNull
    private String getCurrentPage() {
        // Post-increment returns the value before advancing: with mCurrentPage at 1 it returns "1"
        // and leaves 2, so the next load-more asks for "2".
        return String.valueOf(mCurrentPage++);
    }

    /**
     * Undoes the advance made by a failed request: if loading page 2 fails, the counter goes from
     * 3 back to 2, so a retry asks for page 2 again. A value below 1 is set to 1 instead.
     */
    private void rollBackPage() {
        if(mCurrentPage < 1) {
            mCurrentPage = 1;
        } else {
            mCurrentPage--;
        }
    }

    private void resetPage() {
        mCurrentPage = 1;
    }

    /**
     * 获得首页所有订单数据
     * 得到订单列表数据
     * @param isRefresh
     */
    @SuppressLint("CheckResult")
    @MainThread
    public void getOrder(boolean isRefresh) {
        // A refresh always restarts at page 1 and turns on the spinner itself when it was started
        // in code, as in onResume, rather than by a swipe.
        if (isRefresh) {
            resetPage();
            if(!order_refresh.isRefreshing()) {
                order_refresh.setRefreshing(true);
            }
        }
        // Requests pages of 10 rows for the one-day range; nonNull keeps a null date out of the
        // request.
        RetrofitOrderList.getInstance().getOrderList(deviceID, token, getCurrentPage(),"10",
                StringUtils.nonNull(currentDate),StringUtils.nonNull(currentDate))
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OrderListModel>() {
                    @Override
                    public void accept(OrderListModel orderListModel) throws Exception {
                        // A non-empty page replaces the list on refresh, or is appended on
                        // load-more, where loadMoreComplete lets the adapter ask for the next page
                        // when the end is reached again.
                        if(orderListModel != null && orderListModel.getData().getResult().size() > 0) {
                            if (isRefresh) {
                                orderManagerAdapter.setNewData(orderListModel.getData().getResult());
                                order_refresh.setRefreshing(false);
                            } else {
                                orderManagerAdapter.addData(orderListModel.getData().getResult());
                                orderManagerAdapter.loadMoreComplete();
                            }
                        } else {
                            // An empty page clears the list on refresh, which shows the empty
                            // view; on load-more, loadMoreEnd marks the end so no further pages
                            // are requested.
                            if (isRefresh) {
                                orderManagerAdapter.setNewData(null);
                                order_refresh.setRefreshing(false);
                            } else {
                                orderManagerAdapter.loadMoreEnd();
                            }
                        }
                    }
                }, e -> {
                    // On failure, a refresh clears the list and stops the spinner, load-more shows
                    // the adapter's failed state, and both cases step the page counter back.
                    if (isRefresh) {
                        orderManagerAdapter.setNewData(null);
                        order_refresh.setRefreshing(false);
                    } else {
                        orderManagerAdapter.loadMoreFail();
                    }
                    rollBackPage();
                });
    }

    /**
     * 得到头部信息
     */
    @SuppressLint("CheckResult")
    private void getHeadInfo() {
        // Fetches the totals for the same single-day range as the order list.
        RetrofitHelper.getInstance().getOrderTotalNum(deviceID,token,currentDate,currentDate)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<OrderTotalModel>() {
                    @Override
                    public void accept(OrderTotalModel orderTotalModel) throws Exception {
                        // Code 1 fills the header: an empty or null price shows "0" and an empty
                        // or null count shows "共计 0 笔". Other codes leave the header as it was.
                        if (orderTotalModel.getCode() == 1) {
                            //得到当天订单总收入
                            String price = orderTotalModel.getData().getPrice();
                            if (!"".equals(price) && price != null) {
                                mTvGetAllMoney.setText(price);
                            }else {
                                mTvGetAllMoney.setText("0");
                            }
                            //得到当天总订单数量
                            String count_num = orderTotalModel.getData().getCount_num();
                            if (!"".equals(count_num) && count_num != null) {
                                mTvAllNum.setText("共计 " + count_num + " 笔");
                            }else {
                                mTvAllNum.setText("共计 0 笔");
                            }
                        }
                        // Code -4 opens the login prompt with the device id.
                        if (orderTotalModel.getCode() == -4) {
                            IOSDialogUtil.LoginNot(getActivity(), deviceID);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    protected void initData() {
        // Saves the installed version name under "versionName" only when nothing is stored yet, so
        // later starts keep the first value.
        String localVersionName = AppUtil.getLocalVersionName(getContext());
        String version = SpUtils.getString(getContext(), "versionName", "");
        if (TextUtils.isEmpty(version)) {
            SpUtils.putString(getContext(), "versionName", localVersionName);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_order_manager;
    }

    @Override
    public void onRefresh() {
        // A swipe reloads both the header and page 1; the spinner is turned off in getOrder's
        // callbacks.
        getHeadInfo();
        getOrder(true);
    }

    @SuppressLint("CheckResult")
    private void updateApp() {
        // Needs an attached activity, because the update dialogs and the install steps use it.
        if (getActivity() != null) {
            String localVersion = AppInnerDownLoder.getLocalVersion(getActivity());
            RetrofitHelper.getInstance().getAppUpdate(deviceID, localVersion)
                    .compose(this.bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<AppUpdateModel>() {
                        @Override
                        public void accept(AppUpdateModel model) {
                            // Only code 1 with data acts. lastForce "1" with non-empty info opens
                            // the dialog that cannot be dismissed; any other mix opens the
                            // optional one.
                            if (model.getCode() == 1) {
                                if (model.getData() != null) {
                                    String lastForce = model.getData().getLastForce();
                                    // Stored in the field, not only passed on, so the install can
                                    // resume from onActivityResult.
                                    downUrl = model.getData().getUpdateurl();
                                    String upgradeinfo = model.getData().getUpgradeinfo();
                                    String appname = model.getData().getAppname();
                                    if ("1".equals(lastForce) && !TextUtils.isEmpty(upgradeinfo)) {
                                        forceUpdate(getActivity(), appname, downUrl, upgradeinfo);
                                    } else {
                                        normalUpdate(getActivity(), appname, downUrl, upgradeinfo);
                                    }
                                }
                            }
                        }
                    }, e -> {
                        if (e instanceof MyParseException) {
                            ResultBean resultBean = ((MyParseException) e).getResultBean();
                            if (resultBean != null) {
                                int code = resultBean.getCode();
                            }
                        }
                    });
        }
    }

    //检测应用是否处于启用状态
    private boolean canDownloadState() {
        try {
            // Any disabled state, or a failed lookup, returns false, so the update button opens
            // the app's settings page instead of downloading.
            int state = getActivity().getPackageManager().getApplicationEnabledSetting("com.fenvario.www.bxhelper");
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER ||
                    state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean intentAvailable(Intent intent) {
        PackageManager packageManager = getActivity().getPackageManager();
        // MATCH_DEFAULT_ONLY counts only activities that accept an implicit intent, so
        // startActivity is reached only when some screen can handle it.
        List apps = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // 判断集合的大小
        return apps.size() > 0;
    }

    private void showDownloadSetting() {
        String packageName = "com.fenvario.www.bxhelper";
        // Opens this package's details page in system settings, where a disabled app can be
        // enabled again.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + packageName));
        if (intentAvailable(intent)) {
            startActivity(intent);
        }
    }

    /**
     * Has only a positive button and is not cancelable, so Back or an outside tap cannot close it;
     * tapping the button still closes the dialog as usual for AlertDialog.
     */
    private void forceUpdate(Context context, String appname, final String downUrl, String upgradeinfo) {
        mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle(appname + "又更新咯！");
        mDialog.setMessage(upgradeinfo);
        mDialog.setPositiveButton("立即更新", (dialog, which) -> {
            //判断应用是否处于启用状态
            if (!canDownloadState()) {
                showDownloadSetting();
            } else {
                installProcess(downUrl);
            }
        })
                .setCancelable(false)
                .create().show();
    }

    /**
     * Same flow as forceUpdate, plus a button that only dismisses, leaving the update for a later
     * start.
     */
    private void normalUpdate(Context context, String appname, final String downUrl, String upgradeinfo) {
        mDialog = new AlertDialog.Builder(context);
        mDialog.setTitle(appname + "又更新咯！");
        mDialog.setMessage(upgradeinfo);
        mDialog.setPositiveButton("立即更新", (dialog, which) -> {
            //判断应用是否处于启用状态
            if (!canDownloadState()) {
                showDownloadSetting();
            } else {
                installProcess(downUrl);
            }
        })
                .setNegativeButton("暂不更新", (dialog, which) -> {
                    dialog.dismiss();
                })
                .setCancelable(false)
                .create().show();
    }

    /**
     * 安装流程入口
     */
    private void installProcess(String downloadUrl) {
        // From Android O onward an app needs canRequestPackageInstalls before it can install a
        // downloaded package; older versions skip the check and start the download at once.
        boolean haveInstallPermission;
        // 先获取是否有安装未知来源应用的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//兼容代码
            haveInstallPermission = getActivity().getPackageManager().canRequestPackageInstalls();
            if (!haveInstallPermission) {// 没有权限
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("安装应用需要打开未知来源权限，请去设置中开启权限");
                builder.setPositiveButton("确定", (dialog, which) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        // Opens the settings screen; a grant comes back through onActivityResult,
                        // which restarts this flow.
                        startInstallPermissionSettingActivity();
                    }
                });
                builder.setNegativeButton("取消", (dialog, which) -> {

                });
                builder.create().show();
            }else {//开启下载服务
                // The download service gets the URL under the extra key "downloadurl".
                Intent service = new Intent(getActivity(), DownLoadService.class);
                service.putExtra("downloadurl", downloadUrl);
                Toast.makeText(getActivity(),"正在下载中",Toast.LENGTH_SHORT).show();
                getActivity().startService(service);
            }
        }else {//开启下载服务
            Intent service = new Intent(getActivity(), DownLoadService.class);
            service.putExtra("downloadurl", downloadUrl);
            Toast.makeText(getActivity(),"正在下载中",Toast.LENGTH_SHORT).show();
            getActivity().startService(service);
        }
    }

    /**
     * 开启安装未知来源应用权限界面
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void startInstallPermissionSettingActivity() {
        // The package name comes from AmsGlobalHolder; the request code 10086 must equal the one
        // checked in onActivityResult.
        Uri packageUri = Uri.parse("package:" + AmsGlobalHolder.getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
        int REQUEST_CODE_UNKNOWN_APP = 10086;
        startActivityForResult(intent, REQUEST_CODE_UNKNOWN_APP);
    }

    //识别用户授权安装来源权限的返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Must match the code used in startInstallPermissionSettingActivity. On RESULT_OK the
        // install restarts with the saved downUrl, and the permission is checked again.
        int REQUEST_CODE_UNKNOWN_APP = 10086;
        if (requestCode == REQUEST_CODE_UNKNOWN_APP) {
            if (resultCode == Activity.RESULT_OK) {
                //开启下载服务
                installProcess(downUrl);
            }
        }
    }
}
