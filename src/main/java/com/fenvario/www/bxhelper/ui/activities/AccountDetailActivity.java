/*
 * Shows one bill's details. initView reads the device id and token from SpUtils and the bill id
 * from the "pid" extra, then wires the back and pay-detail views. With a network connection it
 * fetches the bill through RetrofitHelper. A code of 1 fills the text views, -4 opens the login
 * dialog, and any other code shows the message as a toast. A MyParseException that carries a
 * ResultBean gets the same -4 and toast handling. Any other error leaves the screen as it is.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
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

public class AccountDetailActivity extends BaseActivity {
    private TextView account_atimes,account_aprice,account_agmoney,account_agaymoney,account_astat,account_ashowtime,back;
    private int bill_id;//账单id
    String deviceID;
    private LinearLayout account_paydetail;
    private String token;

    @Override
    protected void initView() {
         deviceID = SpUtils.getString(this, "ali_deviceId", "");
        // Defaults to 0 when the "pid" extra is absent. The value is sent in the request and
        // passed on to OrderDetailActivity.
        bill_id = getIntent().getIntExtra("pid",0);
        token = SpUtils.getString(this, "token", "");
        account_atimes = findViewById(R.id.account_atimes);
        account_aprice = findViewById(R.id.account_aprice);
        account_agmoney = findViewById(R.id.account_agmoney);
        account_agaymoney = findViewById(R.id.account_agaymoney);
        account_astat = findViewById(R.id.account_astat);
        account_ashowtime = findViewById(R.id.account_ashowtime);
        back = findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AccountDetailActivity.this.finish();
            }
        });
        account_paydetail = findViewById(R.id.account_paydetail);
        account_paydetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Forwards the bill id under the same "pid" key, plus the name as currently shown
                // as "sname". Before the response arrives, that is whatever text the layout gives
                // account_atimes.
                Intent intent = new Intent(AccountDetailActivity.this, OrderDetailActivity.class);
                intent.putExtra("pid",bill_id);
                intent.putExtra("sname",account_atimes.getText().toString());
                startActivity(intent);
            }
        });

        // With no connection no request is made, and every field keeps its layout text.
        if (!NetworkConnectionUtils.isConnected(this)) {
            MessageUtils.showShortToast(this, "您没有连接网络");
        } else {
            getAccountDetail();
        }


    }


    @Override
    protected int getContentViewId() {
        return R.layout.account_account;
    }

    @SuppressLint("CheckResult")
    private void getAccountDetail() {
        // bindToLifecycle ties the subscription to this activity, so results are not delivered to
        // a finished screen. The request runs on the io scheduler and the callbacks run on the
        // main thread, because they set views.
        RetrofitHelper.getInstance()
                .getAccountDetail(deviceID, token, bill_id)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        (model) -> {
                            int code = model.getCode();
                            String msg = model.getMsg();
                            if (code == 1) {
                                // A name of three or more characters loses its last three. For
                                // example, "ABCDE" (length 5) becomes substring(0, 2) = "AB", and
                                // a name of exactly three characters becomes empty.
                                if (model.getData().getName()!=null&&model.getData().getName().length()>=3){
                                    account_atimes.setText(model.getData().getName().substring(0, model.getData().getName().length() - 3));
                                }else {
                                    // A null name, or one shorter than three characters, is shown
                                    // as it is.
                                    account_atimes.setText(model.getData().getName());
                                }
                                Log.e("namesssss", "getAccountDetail: "+model.getData().getName() );
                                // The price, tax and real price are shown as returned, with "¥ "
                                // in front.
                                account_aprice.setText("¥ "+model.getData().getPrice());
                                account_agmoney.setText("¥ "+model.getData().getTax());
                                account_agaymoney.setText("¥ "+ model.getData().getReal_price());
                                account_astat.setText(model.getData().getState_name());
                                account_ashowtime.setText(model.getData().getCreate_time());

                            } else if (code == -4) {
                                // A code of -4 is handled as logged out, and the dialog gets the
                                // device id. The error handler checks the same code because such a
                                // reply can also arrive as a MyParseException.
                                IOSDialogUtil.LoginNot(this, deviceID);
                            } else {
                                Toast.makeText(this, msg.toString(), Toast.LENGTH_SHORT).show();
                            }


                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Only a MyParseException that carries a ResultBean is handled.
                                // Its code and message follow the success path's rules: -4 opens
                                // the login dialog, and anything else is shown as a toast.
                                if (throwable instanceof MyParseException) {
                                    ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                                    if (resultBean != null) {
                                        if (resultBean.getCode() == -4) {
                                            IOSDialogUtil.LoginNot(AccountDetailActivity.this, deviceID);
                                        } else {
                                            Toast.makeText(AccountDetailActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            }
                        }
                );
    }


}
