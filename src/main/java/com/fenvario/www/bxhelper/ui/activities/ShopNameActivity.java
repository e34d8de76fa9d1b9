/*
 * Lets the user edit a shop name and hands it back to the calling screen as an activity result. On
 * start it reads the stored token and device id from preferences. If the network is up it fetches
 * the user's profile so the field is prefilled with the current shop name. Cancel finishes without
 * setting a result, while save returns the typed text under the "shop_name" extra with RESULT_OK.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.UserInfoModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 设置店名
 */
public class ShopNameActivity extends BaseActivity implements View.OnClickListener {
    String token;
    String deviceID;
    private TextView tv_save;
    private TextView tv_cancel;
    private EditText et_shop_name;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_name;
    }

    @Override
    protected void initView() {
        // Both values are read from shared preferences with "" as the default, and they are only
        // passed on to the profile request.
        token = SpUtils.getString(this, "token", "");
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_save = findViewById(R.id.tv_save);
        et_shop_name = findViewById(R.id.et_shop_name);
        // When offline, the profile request is skipped, so the field is not prefilled and the
        // buttons still work.
        if (!NetworkConnectionUtils.isConnected(this)) {
            MessageUtils.showShortToast(this, "您没有连接网络");
        } else {
            getUserInfo(deviceID, token);
        }
        tv_cancel.setOnClickListener(this);
        tv_save.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_save:
                Intent intent = new Intent();
                String shopName = et_shop_name.getText().toString();
                // String.length counts UTF-16 units. A 31-character name shows the toast and
                // returns without setting a result or finishing, while 30 characters are accepted.
                if(shopName.length()>30){
                    MessageUtils.showShortToast(this,"最大字数30");
                    return;
                }
                intent.putExtra("shop_name", shopName);
                setResult(Activity.RESULT_OK, intent);
                finish();
                break;
        }
    }



    @SuppressLint("CheckResult")
    private void getUserInfo(String deviceID, String token) {
        // bindToLifecycle ties the request to this activity's lifecycle, and the result is
        // observed on the main thread because it writes to the EditText.
        RetrofitHelper.getInstance().getUserInfo(deviceID, token)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoModel>() {
            @Override
            public void accept(UserInfoModel userInfoModel) throws Exception {
                // Only code 1 fills the field, and a null or empty shop name leaves the field
                // unchanged.
                if (userInfoModel.getCode() == 1) {
                    String shop_name = userInfoModel.getData().getShop_name();
                    if(shop_name!=null && !"".equals(shop_name))
                        et_shop_name.setText(shop_name);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // A failed request leaves the field as it is.
            }
        });
    }
}
