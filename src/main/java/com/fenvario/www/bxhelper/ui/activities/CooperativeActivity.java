/*
 * Shows the user's cooperative, if they have one. It reads the device id and token from SpUtils
 * and requests the cooperative from RetrofitHelper, doing the work on the io thread and handling
 * the result on the main thread. A code 1 reply fills the name and state, shows the data panel and
 * caches the fields. Tapping the name passes those cached fields as extras to
 * CooperativeDetailActivity. A -1 error code shows the empty panel, and -4 shows the login dialog.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.CooperativeModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

public class CooperativeActivity extends BaseActivity {

    private TextView tv_back, tv_state;
    private TextView cooperative_name;
    private LinearLayout have_date;
    private FrameLayout no_date;

    /**
     * Read once in initView; the same values are sent with every request and to the login dialog.
     */
    String deviceID,token;
    /**
     * These hold the last successful reply. Until one arrives, cid and state are 0 and the strings
     * are null, and a tap on the name forwards those defaults.
     */
    int cid,state;
    String com_name,type_name,rate,date_name,stateName;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cooperative;
    }

    @Override
    protected void initView() {
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        token = SpUtils.getString(this, "token", "");

        tv_back = findViewById(R.id.tv_back);
        tv_state = findViewById(R.id.tv_state);
        cooperative_name = findViewById(R.id.cooperative_name);
        have_date = findViewById(R.id.have_date);
        no_date = findViewById(R.id.no_date);

        //判断网络是否连接
        if (!NetworkConnectionUtils.isConnected(this)) {
            MessageUtils.showShortToast(CooperativeActivity.this, "您没有连接网络");
        } else {
            getCooperative();
        }

        // Finishing this screen returns to the one that started it.
        tv_back.setOnClickListener(v -> finish());

        // The extra keys must match the ones CooperativeDetailActivity reads, for example
        // "state_id" decides whether that screen shows its accept and refuse buttons.
        cooperative_name.setOnClickListener(v -> {
            Intent intent = new Intent(CooperativeActivity.this,CooperativeDetailActivity.class);
            intent.putExtra("shop_name",com_name);
            intent.putExtra("my_type",type_name);
            intent.putExtra("manager_pay",rate);
            intent.putExtra("state_id",state);
            intent.putExtra("cid",cid);
            intent.putExtra("state_name",stateName);
            intent.putExtra("app_time",date_name);
            startActivity(intent);
        });
    }


    @Override
    protected void onStart() {
        // This request runs each time the screen becomes visible again, so after the detail screen
        // accepts or refuses and finishes, the state shown here is refreshed.
        super.onStart();
        getCooperative();
    }

    /**
     * bindToLifecycle ties the subscription to this activity's lifecycle, so a reply that arrives
     * after teardown does not reach the views.
     */
    @SuppressLint("CheckResult")
    private void getCooperative() {
        RetrofitHelper.getInstance().getCooperative(deviceID,token)
                .compose(this.<CooperativeModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CooperativeModel>() {
                    @Override
                    public void accept(CooperativeModel cooperativeModel) throws Exception {
                        // Only code 1 fills the fields and switches from the empty panel to the
                        // data panel; any other code leaves both panels as they are.
                        if (cooperativeModel.getCode() == 1) {
                            have_date.setVisibility(View.VISIBLE);
                            no_date.setVisibility(View.GONE);
                            //企业名
                            com_name = cooperativeModel.getData().getCom_name();
                            cooperative_name.setText(com_name);
                            cid = cooperativeModel.getData().getCid();
                            //企业类型
                            type_name = cooperativeModel.getData().getType_name();
                            //企业管理费
                            rate = cooperativeModel.getData().getRate();
                            state = cooperativeModel.getData().getStat();
                            stateName = cooperativeModel.getData().getStat_name();
                            tv_state.setText(stateName);
                            date_name = cooperativeModel.getData().getDate_name();
                        }
                        // -4 means the login is not valid; the dialog is given the device id.
                        if (cooperativeModel.getCode() == -4) {
                            IOSDialogUtil.LoginNot(CooperativeActivity.this, deviceID);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //服务器返回错误码
                        if (throwable instanceof MyParseException) {
                            ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                            if (resultBean != null) {
                                // -1 is handled as "no cooperative": the data panel is hidden and
                                // the empty one is shown.
                                if(resultBean.getCode() == -1){
                                    have_date.setVisibility(View.GONE);
                                    no_date.setVisibility(View.VISIBLE);
                                }
                                if (resultBean.getCode () == -4) {
                                    IOSDialogUtil.LoginNot(CooperativeActivity.this, deviceID);
                                }


                            }
                        }
                    }
                });

    }
}
