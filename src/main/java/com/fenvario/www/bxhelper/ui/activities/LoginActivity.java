/*
 * Login screen. On start it may open the notification settings page, and it skips straight to
 * MainActivity when a token is already stored. The login button validates the phone and password
 * locally and then calls loginQuest. loginQuest posts the credentials with the stored device id
 * and device name; on code 1 it stores the phone and the returned token and moves to MainActivity.
 * Registration and password reset open their own activities.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.MainActivity;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.mvp.CheckPermissionsActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.NotificationPageUtil;
import com.fenvario.www.bxhelper.utils.PhoneInfoUtil;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

public class LoginActivity extends CheckPermissionsActivity implements View.OnClickListener {
    private TextView login_reg;
    private Button login_ok;
    private TextView login_forget;
    private EditText login_phone, login_pwd;
    private String token;

    @Override
    protected int getContentViewId() {
        return R.layout.login;
    }

    @Override
    protected void initView() {

        // When notifications are off, NotificationPageUtil opens the notification settings page;
        // the login screen still loads either way.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            NotificationPageUtil.open(this);
        }

        login_forget = findViewById(R.id.login_forget);
        login_ok = findViewById(R.id.login_ok);
        login_phone = findViewById(R.id.login_phone);
        login_pwd = findViewById(R.id.login_pwd);
        login_reg = findViewById(R.id.login_reg);
        login_reg.setOnClickListener(this);
        login_ok.setOnClickListener(this);
        login_forget.setOnClickListener(this);

        token = SpUtils.getString(this, "token", "");
        Log.e("token", "initView");
        // A stored non-empty token counts as logged in: MainActivity opens and this screen
        // finishes. "".equals(null) is false, so the null check is what keeps a null token out.
        if (!("".equals(token)) && token != null) {
            startActivity(new Intent(this, MainActivity.class));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_ok:
                String loginPhone = login_phone.getText().toString();
                String loginPwd = login_pwd.getText().toString();

                // Checks run in order and stop at the first failure: empty fields, then phone
                // format and digits only, then connectivity; the request is sent only when all
                // pass.
                if (TextUtils.isEmpty(loginPhone) || TextUtils.isEmpty(loginPwd)) {
                    Toast.makeText(this, "手机号或密码为空", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!(StringUtils.isPhoneNumberValid(loginPhone) && StringUtils.isNumber(loginPhone))) {
                    Toast.makeText(this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!NetworkConnectionUtils.isConnected(this)) {
                    MessageUtils.showShortToast(this, "您没有连接网络");
                } else {
                    loginQuest(loginPhone, loginPwd);
                }
                break;
            case R.id.login_reg:
                startActivity(new Intent(this, ChooseIdenActivity.class));
                break;

            case R.id.login_forget:
                startActivity(new Intent(this, ForgetPwdActivity.class));
                break;
        }

    }

    @SuppressLint("CheckResult")
    private void loginQuest(String loginPhone, String loginPwd) {
        String ali_deviceId = SpUtils.getString(this, "ali_deviceId", "");
        // Sends the device id saved under "ali_deviceId", the phone, the password, the platform
        // string "android" and PhoneInfoUtil.getDnName(); the result is handled on the main thread
        // and bound to this activity's lifecycle.
        RetrofitHelper.getInstance().getLogin(ali_deviceId, loginPhone, loginPwd, "android", PhoneInfoUtil.getDnName())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginModel -> {
                    int code = loginModel.getCode();
                    String msg = loginModel.getMsg();

                    // Code 1 is success; any other code only shows the server message.
                    if (code == 1) {
                        //保存登录状态
                        SpUtils.putString(this, "phone", loginPhone);
                        // Only the phone and token are stored; any entry under "pwd" is removed,
                        // and the password typed here is not written.
                        SpUtils.remove(this, "pwd");
                        // IncomeDetailActivity reads this token back for its requests, and
                        // initView here uses it to skip login on the next start.
                        SpUtils.putString(this, "token", loginModel.getData().getToken());
                        Log.e("登陆token", "LoginQuest");

                        Intent intent = new Intent(this, MainActivity.class);
                        startActivity(intent);
                        finish();
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // A MyParseException carries the parsed server result, whose message is
                        // shown when its code is not 1; any other error is only logged.
                        if (e instanceof MyParseException) {
                            ResultBean resultBean = ((MyParseException) e).getResultBean();
                            if (resultBean != null) {
                                if (resultBean.getCode() != 1) {
                                    Toast.makeText(LoginActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                            Log.e("2222222", "accept: 失败1");
                        }
                        Log.e("2222222333333", "accept: 失败2");

                    }
                });
    }
}
