/*
 * Shows a paged list of reconciliation records under a header of three totals, and lets the user
 * start a new reconciliation. getAccount is the single loader. The first view, pull-to-refresh,
 * tab visibility and a successful creation call it with isRefresh true, which restarts at page 1,
 * while the adapter's load-more calls it to append the next page. The header button calls it with
 * type 1 only to read the unreconciled amount, after which sendMoney asks for confirmation and
 * posts the creation request. All these calls share mCurrentPage, which advances when a request is
 * built and steps back whenever a fetched page is not kept.
 */
package com.fenvario.www.bxhelper.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.AccountAdapter;
import com.fenvario.www.bxhelper.model.AccountModel;
import com.fenvario.www.bxhelper.mvp.BaseFragment;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.ui.activities.AccountDetailActivity;
import com.fenvario.www.bxhelper.ui.activities.OrderDetailActivity;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.widgets.AlertIOSDialog;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

/**
 * The fragment itself is the click listener for the header frame and the reconcile button, and the
 * refresh listener for the swipe layout.
 */
public class AccountFragment extends BaseFragment implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {
    private RecyclerView account_recycler;
    private String token;
    /**
     * deviceID and token are reread from preferences on every getAccount call. sendMoney and
     * sendDuizhang use whatever values the last call stored.
     */
    String deviceID;
    private SwipeRefreshLayout swipeRefreshLayout;
    private boolean isErr = false;
    private int mCurrentCounter = 0;
    private Handler handler = new Handler();
    private AccountAdapter accountAdapter;
    /**
     * countwei and money hold the count and amount from the last successful response, and
     * sendMoney puts both into its confirmation text.
     */
    String countwei;
    private TextView weimoney;
    private TextView yimoney;
    private TextView allmoney;
    private TextView frag_account_btn;
    private FrameLayout frameLayout;
    private String money;

    public static AccountFragment newInstance() {
        return new AccountFragment();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_account;
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView(View view) {
        account_recycler = view.findViewById(R.id.account_recycler);
        frag_account_btn = view.findViewById(R.id.frag_account_btn);
        //刷新空间
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        frag_account_btn.setOnClickListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        account_recycler.setLayoutManager(linearLayoutManager);
        accountAdapter = new AccountAdapter();
        account_recycler.setAdapter(accountAdapter);
        // The header is inflated against the RecyclerView with attachToRoot false so the adapter
        // can add it as a header view. Its three totals and the clickable frame are kept in fields
        // for later updates.
        View account_head = getLayoutInflater().inflate(R.layout.account_head, account_recycler, false);
        weimoney = account_head.findViewById(R.id.account_head_wei);
        yimoney = account_head.findViewById(R.id.account_head_yi);
        allmoney = account_head.findViewById(R.id.account_head_all);
        frameLayout = account_head.findViewById(R.id.account_head_frag);
        frameLayout.setOnClickListener(this);
        accountAdapter.addHeaderView(account_head);
        // setHeaderAndEmpty(true) keeps the header shown above the empty view when the list has no
        // items.
        accountAdapter.setHeaderAndEmpty(true);
        accountAdapter.openLoadAnimation(BaseQuickAdapter.SCALEIN);
        accountAdapter.bindToRecyclerView(account_recycler);
        accountAdapter.setEmptyView(R.layout.empty_check_view, account_recycler);
        // When offline, no first load is made, and the list stays empty until a pull-to-refresh or
        // the tab becomes visible.
        if (!NetworkConnectionUtils.isConnected(getActivity())) {
            MessageUtils.showShortToast(getActivity(), "您没有连接网络");
        } else {
            getAccount(true, 0);
        }

        // Load-more requests the page after the last one fetched, and with type 0 the response is
        // appended to the list.
        accountAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                getAccount(false, 0);
            }
        }, account_recycler);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frag_account_btn:
                //发起对账
                getAccount(false, 1);
                break;
            case R.id.account_head_frag:
                //跳转未对账页面
                Intent intent = new Intent(getActivity(), OrderDetailActivity.class);
                // The extra "pd" is 1 here and 2 for list items, which open AccountDetailActivity
                // instead.
                intent.putExtra("pd", 1);
                startActivity(intent);
                break;
        }

    }

    @NonNull
    private String getCurrentPage() {
        // Uses a post-increment: it returns the page to request and leaves mCurrentPage pointing
        // at the next one. After resetPage, the first call returns "1" and leaves 2.
        return String.valueOf(mCurrentPage++);
    }

    /**
     * Undoes one getCurrentPage call when the fetched page is not kept, so the next load-more asks
     * for the same page again. For example, a failed page 2 leaves mCurrentPage at 2 rather than
     * 3. The counter never drops below 1.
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
     * Starts at 1, so even a request made without a refresh first asks for page 1.
     */
    private int mCurrentPage = 1;

    @SuppressLint("CheckResult")
    @MainThread
    public void getAccount(boolean isRefresh, int type) {//type==0 列表数据   type==1 创建一个
        // A refresh restarts at page 1 and turns the spinner on if a pull did not already do so,
        // as on first load or when the tab becomes visible.
        if (isRefresh){
            resetPage();
            if(!swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(true);
        }
        deviceID = SpUtils.getString(getActivity(), "ali_deviceId", "");
        token = SpUtils.getString(getActivity(), "token", "");
        // The page size is fixed at "10", and the page number is taken and advanced here, before
        // the response arrives.
        RetrofitHelper.getInstance().getAccountList(deviceID, token, getCurrentPage(), "10")
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AccountModel>() {
                               @Override
                               public void accept(AccountModel accountModel) throws Exception {
                                   // The response is handled on the main thread, so the views, the
                                   // adapter and mCurrentPage are only touched there.
                                   int code = accountModel.getCode();
                                   String msg = accountModel.getMsg();
                                   // Any code other than 1 stops the spinner or load-more as
                                   // the error path does, and rolls the page back. Code -4 then
                                   // goes to the login prompt.
                                   if (code != 1) {
                                       // The header button passes isRefresh false, so its non-1
                                       // responses also go to loadMoreFail rather than stopping
                                       // the spinner.
                                       if (isRefresh) {
                                           swipeRefreshLayout.setRefreshing(false);
                                       } else {
                                           accountAdapter.loadMoreFail();
                                       }
                                       rollBackPage();
                                   }
                                   if (code == -4) {
                                       IOSDialogUtil.LoginNot(getActivity(), deviceID);
                                   } else if (code == 1) {
                                       // On every successful response, including type 1 calls, the
                                       // button is hidden when the data's type is "1" and shown
                                       // otherwise.
                                       if (accountModel.getData().getType().equals("1")) {
                                           frag_account_btn.setVisibility(View.INVISIBLE);
                                       } else {
                                           frag_account_btn.setVisibility(View.VISIBLE);
                                       }


                                       // These are stored before the type check so that sendMoney,
                                       // reached only from a type 1 call, shows the values from
                                       // that same response.
                                       money = accountModel.getData().getWei();
                                       countwei = accountModel.getData().getCountwei();

                                       if (type == 1) {
                                           // The string "0.00" means there is nothing to
                                           // reconcile. Either way the return skips the list and
                                           // header update below.
                                           if (money.equals("0.00")) {
                                               Toast.makeText(getActivity(), "暂无对账单", Toast.LENGTH_SHORT).show();
                                           } else {
                                               sendMoney();
                                           }
                                           rollBackPage();
                                           return;
                                       }
                                       weimoney.setText(accountModel.getData().getRest());
                                       yimoney.setText(accountModel.getData().getAlready());
                                       allmoney.setText(accountModel.getData().getAll());
                                       // accountModel has already been dereferenced above, so only
                                       // the list size decides whether this branch or the empty
                                       // branch runs.
                                       if (accountModel != null && accountModel.getData().getList().size() > 0) {
                                           // The listener is set again on every non-empty page. It
                                           // reads the clicked item from the adapter's current
                                           // data and opens that record's detail screen by its id.
                                           accountAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
                                               @Override
                                               public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                                                   AccountModel.DataBean.ListBean listBean = accountAdapter.getData().get(position);
                                                   int id = listBean.getId();
                                                   Intent intent = new Intent(getActivity(), AccountDetailActivity.class);
                                                   intent.putExtra("pid", id);
                                                   intent.putExtra("pd", 2);
                                                   startActivity(intent);
                                               }
                                           });
                                           if (isRefresh) {
                                               // A refresh replaces the data, while load-more
                                               // appends the page and marks loading complete so the
                                               // adapter can ask for the next page.
                                               accountAdapter.setNewData(accountModel.getData().getList());
                                               swipeRefreshLayout.setRefreshing(false);
                                           } else {
                                               accountAdapter.addData(accountModel.getData().getList());
                                               accountAdapter.loadMoreComplete();
                                           }
                                       } else {
                                           if (isRefresh) {
                                               // An empty first page clears the list so the empty
                                               // view shows. An empty later page ends load-more, so
                                               // no further page is requested and the counter is
                                               // not rolled back.
                                               accountAdapter.setNewData(null);
                                               swipeRefreshLayout.setRefreshing(false);
                                           } else {
                                               accountAdapter.loadMoreEnd();
                                           }
                                       }
                                   } else {
                                       // This is reached only for codes other than 1 and -4, after
                                       // the rollback above, and it shows the server's message.
                                       Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                   }

                               }
                           },
                        e -> {
                            // Network or parse errors undo the page just as a non-1 code does, but
                            // a failed refresh also empties the list.
                            if (isRefresh) {
                                accountAdapter.setNewData(null);
                                swipeRefreshLayout.setRefreshing(false);
                            } else {
                                accountAdapter.loadMoreFail();
                            }
                            rollBackPage();
                        });
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads from page 1 with type 0.
        getAccount(true, 0);
    }

    public void sendMoney() {
        Log.e("money", "SendMoney: " + money);
        final AlertIOSDialog alertIOSDialog = new AlertIOSDialog(getActivity());
        // setCancelable(false) leaves only the two buttons to close the dialog. The confirm button
        // posts the creation request. Each coded response closes the dialog, and code 1 also
        // reloads from page 1, so the header totals, the button visibility and the list reflect
        // the new record.
        alertIOSDialog.builder().setMsg("确认发起今日之前" + countwei + "个未对账共计" + money + "元订单的对账吗").setTitle("发起对账").setPositiveButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //点某个确定按钮去进行提交
                RetrofitHelper.getInstance().getCreateAccount(deviceID, token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(createAccountModel -> {
                            int code = createAccountModel.getCode();
                            String msg = createAccountModel.getMsg();

                            if (code == 1) {
                                getAccount(true, 0);
                                Toast.makeText(getActivity(), msg.toString(), Toast.LENGTH_SHORT).show();
                                alertIOSDialog.dismiss();
                            } else if (code == -4) {
                                alertIOSDialog.dismiss();
                                IOSDialogUtil.LoginNot(getActivity(), deviceID);
                            } else {
                                Toast.makeText(getActivity(), msg.toString(), Toast.LENGTH_SHORT).show();
                                alertIOSDialog.dismiss();
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable e) throws Exception {
                                // A MyParseException carries a ResultBean whose code is handled
                                // like the normal response: -4 prompts login, 1 reloads and shows
                                // a toast, and any other code shows a toast. Other throwables, or
                                // a null ResultBean, leave the dialog open.
                                if (e instanceof MyParseException) {
                                    ResultBean resultBean = ((MyParseException) e).getResultBean();
                                    if (resultBean != null) {
                                        if (resultBean.getCode() == -4) {
                                            alertIOSDialog.dismiss();
                                            IOSDialogUtil.LoginNot(getActivity(), deviceID);
                                        } else {
                                            if (resultBean.getCode() == 1) {
                                                getAccount(true, 0);
                                                Toast.makeText(getActivity(), resultBean.getMsg().toString(), Toast.LENGTH_SHORT).show();
                                                alertIOSDialog.dismiss();
                                            } else {
                                                Toast.makeText(getActivity(), resultBean.getMsg().toString(), Toast.LENGTH_SHORT).show();
                                                alertIOSDialog.dismiss();
                                            }

                                        }
                                    }
                                }

                            }
                        });


            }
        }).setNegativeButton("取消", view -> alertIOSDialog.dismiss()).setCancelable(false).show();
    }

    @SuppressLint("CheckResult")
    public void sendDuizhang(AlertIOSDialog alertIOSDialog) {
        // Sends the same creation request as the confirm button in sendMoney, with the dialog to
        // close supplied by the caller. Its error path only shows a toast for a ResultBean whose
        // code is not 1, and does not close the dialog.
        RetrofitHelper.getInstance().getCreateAccount(deviceID, token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(createAccountModel -> {
                    int code = createAccountModel.getCode();
                    String msg = createAccountModel.getMsg();

                    if (code == 1) {
                        getAccount(true, 0);
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        alertIOSDialog.dismiss();
                    } else if (code == -4) {
                        alertIOSDialog.dismiss();
                        IOSDialogUtil.LoginNot(getActivity(), deviceID);
                    } else {
                        Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                        alertIOSDialog.dismiss();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        if (e instanceof MyParseException) {
                            ResultBean resultBean = ((MyParseException) e).getResultBean();
                            if (resultBean != null) {
                                if (resultBean.getCode() != 1) {
                                    Toast.makeText(getActivity(), resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }

                            }
                        }

                    }
                });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // accountAdapter stays null until initView runs, so a visibility hint that arrives before
        // the view exists triggers no request.
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the tab is shown after its view exists, the list is refreshed from page 1.
        if (isVisibleToUser && accountAdapter != null) getAccount(true, 0);
    }


}
