/*
 * Settings screen that shows the app version, opens the account-security and notice screens, and
 * signs the user out. The device id is read from shared preferences once in initView and passed to
 * the logout request, which runs on the io scheduler and is observed on the main thread. Every
 * path that treats the session as ended does the same three steps in order: remove the stored
 * token, finish the activities held by ActivityCollector, then start LoginActivity.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.LogoutModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.ActivityCollector;
import com.fenvario.www.bxhelper.utils.AppUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView back;
    private FrameLayout account_security_jump;
    private FrameLayout notice_jump;
    private TextView tv_version_name;
    private Button unLogin;



    /**
     * Read once when the view is set up, with an empty string when none was stored; later changes
     * to the preference are not seen by this screen.
     */
    String deviceId;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        deviceId = SpUtils.getString(this, "ali_deviceId", "");

        back = findViewById(R.id.back);
        account_security_jump = findViewById(R.id.account_security_jump);
        notice_jump = findViewById(R.id.notice_jump);
        tv_version_name = findViewById(R.id.tv_version_name);
        unLogin = findViewById(R.id.unLogin);

        tv_version_name.setText(AppUtil.getLocalVersionName(this));

        back.setOnClickListener(this);
        account_security_jump.setOnClickListener(this);
        notice_jump.setOnClickListener(this);
        unLogin.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Each tap is routed by view id; only the logout button makes a network call, and other
        // ids do nothing.
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.account_security_jump:
                startActivity(new Intent(this, AccountAndSecurityActivity.class));
                break;
            case R.id.notice_jump:
                startActivity(new Intent(this, NoticeActivity.class));
                break;
            case R.id.unLogin:
                logout(deviceId);
                break;
        }

    }

    /**
     * CheckResult is suppressed because the Disposable from subscribe is dropped; nothing disposes
     * the request when this screen closes.
     */
    @SuppressLint("CheckResult")
    private void logout(String deviceId) {
        RetrofitHelper.getInstance().logoutApp(deviceId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LogoutModel>() {
                    @Override
                    public void accept(LogoutModel logoutModel) throws Exception {
                        // Codes 1 and -4 are handled the same way and send the user to login; any
                        // other code leaves the user here with no message.
                        if (logoutModel.getCode() == 1) {
                            // Removing the token first means the login screen opened below starts
                            // with no saved token.
                            SpUtils.remove(SettingActivity.this,"token");
                            ActivityCollector.getInstance().finishAllActivities();
                            startActivity(new Intent(SettingActivity.this, LoginActivity.class));

                        } else if (logoutModel.getCode() == -4) {
                            SpUtils.remove(SettingActivity.this,"token");
                            ActivityCollector.getInstance().finishAllActivities();
                            startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a MyParseException that carries a ResultBean is acted on: its
                        // message is shown as a long toast and the session is reset as in the
                        // success branch. Any other error, such as a network failure, is dropped
                        // with no feedback.
                        if (throwable instanceof MyParseException) {
                            ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                            if (resultBean != null) {
                                MessageUtils.showLongToast(SettingActivity.this, resultBean.getMsg());
                                SpUtils.remove(SettingActivity.this,"token");
                                ActivityCollector.getInstance().finishAllActivities();
                                startActivity(new Intent(SettingActivity.this, LoginActivity.class));
                            }
                        }
                    }
                });
    }

}
