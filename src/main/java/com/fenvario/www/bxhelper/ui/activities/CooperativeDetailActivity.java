/*
 * Shows one cooperative's details and lets the user accept or refuse its invitation. initView
 * fills the text views from the extras that CooperativeActivity put. It shows the button panel
 * only when the state id is 1. Each button opens a confirmation dialog. Its positive button calls
 * joinCooperative with the stat "1" for agree or "2" for refuse. A reply with code 1 finishes this
 * screen, and CooperativeActivity then refetches in onStart. A -4 reply opens the login dialog,
 * and other server errors are shown as a toast with the server's message.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.ChangePasswordModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.widgets.AlertIOSDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

public class CooperativeDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView name,type_name,manager_pay,relationship, app_time,tv_back;
    private LinearLayout show_or_not;
    private Button btn_adjust, btn_agree;

    /**
     * Read once from SpUtils in initView and sent with the join request.
     */
    String deviceID,token;
    /**
     * Comes from the "cid" extra and defaults to 0 when it is missing. It is sent to the server as
     * a string in both the agree and refuse requests.
     */
    int cid;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_cooperative_detail;
    }

    @Override
    protected void initView() {
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        token = SpUtils.getString(this, "token", "");

        name = findViewById(R.id.name);
        type_name = findViewById(R.id.type_name);
        manager_pay = findViewById(R.id.manager_pay);
        relationship = findViewById(R.id.relationship);
        app_time = findViewById(R.id.app_time);
        tv_back = findViewById(R.id.tv_back);

        //返回
        tv_back.setOnClickListener(v -> finish());
        show_or_not = findViewById(R.id.show_or_not);
        btn_adjust = findViewById(R.id.btn_adjust);
        btn_agree = findViewById(R.id.btn_agree);

        btn_adjust.setOnClickListener(this);
        btn_agree.setOnClickListener(this);

        // These keys must match the ones CooperativeActivity puts. A missing string extra gives
        // null text, and a missing int extra gives 0.
        Intent intent = getIntent();
        String shop_name = intent.getStringExtra("shop_name");
        cid = intent.getIntExtra("cid",0);
        String my_type = intent.getStringExtra("my_type");
        String manager_pay1 = intent.getStringExtra("manager_pay");
        int state_id = intent.getIntExtra("state_id",0);
        String state_name = intent.getStringExtra("state_name");
        String app_time1 = intent.getStringExtra("app_time");

        name.setText(shop_name);
        type_name.setText(my_type);
        manager_pay.setText(manager_pay1);
        relationship.setText(state_name);
        app_time.setText(app_time1);
        // Only state 1 shows the accept and refuse buttons. Any other value, including the default
        // 0, hides them, so no decision can be sent.
        if (state_id == 1){
            show_or_not.setVisibility(View.VISIBLE);
        } else {
            show_or_not.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this handler; ids other than the two buttons fall through and do
        // nothing.
        switch (v.getId()){
            case R.id.btn_adjust:  //拒绝
                refuseJoin();
                break;
            case R.id.btn_agree: //同意
                agreeJoin();
                break;
        }
    }

    //加入合作社
    @SuppressLint("CheckResult")
    private void joinCooperative(String cooperative_id, String stat) {
        // stat is "1" for agree and "2" for refuse, and cooperative_id is cid turned into a
        // string. The reply is parsed as ChangePasswordModel, which is read here only for its
        // code.
        RetrofitHelper.getInstance().joinCooperativeOrNot(deviceID,token,cooperative_id,stat)
                .compose(this.<ChangePasswordModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChangePasswordModel>() {
                    @Override
                    public void accept(ChangePasswordModel changePasswordModel) throws Exception {
                        // -4 opens the login dialog with the device id.
                        if (changePasswordModel.getCode() == -4) {
                            IOSDialogUtil.LoginNot(CooperativeDetailActivity.this, deviceID);
                        }
                        // Success closes this screen so the list screen's onStart shows the new
                        // state; on any other code the screen stays open without a message.
                        if(changePasswordModel.getCode() == 1){
                            finish();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        //服务器返回错误码
                        if (throwable instanceof MyParseException) {
                            // Only a MyParseException carrying a ResultBean produces feedback. Its
                            // message is shown as given by the server.
                            ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                            if (resultBean != null) {
                                Toast.makeText(CooperativeDetailActivity.this,resultBean.getMsg(),Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                });

    }

    //同意
    private void agreeJoin() {
        // The agree dialog warns the user that all of their orders that are not yet reconciled
        // will then be reconciled automatically.
        final AlertIOSDialog dialog = new AlertIOSDialog(CooperativeDetailActivity.this);
        dialog.builder().setTitle("邀请确定")
                .setMsg("同意绑定后您所有未对账的订单将自动对账，确定同意吗?")
                .setPositiveButton("确定", v -> {
                    //调加入合作社接口
                    joinCooperative(String.valueOf(cid),"1");
                }).setNegativeButton("取消",  v -> dialog.dismiss()).setCancelable(false).show();
    }

    //拒绝邀请
    private void refuseJoin() {
        final AlertIOSDialog dialog = new AlertIOSDialog(CooperativeDetailActivity.this);
        dialog.builder().setTitle("拒绝邀请")
                .setMsg("拒绝加入该合作社!")
                .setPositiveButton("确定", v -> {
                    //调加入合作社接口
                    joinCooperative(String.valueOf(cid),"2");
                }).setNegativeButton("取消",  v -> dialog.dismiss()).setCancelable(false).show();

    }

}
