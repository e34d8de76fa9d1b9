/*
 * Resets a forgotten password with a phone verification code. Tapping the get-code text checks the
 * phone number, then builds and shows an InfoCodeDialog for that number. Tapping the confirm
 * button checks the inputs in this order: empty phone or passwords, phone format, empty code,
 * passwords that differ, password length, network. Only then does it send the device id, phone,
 * new password and code through RetrofitHelper. A reply with code 1 opens LoginActivity. Every
 * reply's message is shown as a toast.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.ForgetPassWordModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.CustomToast;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.utils.StringUtils;
import com.fenvario.www.bxhelper.widgets.InfoCodeDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

public class ForgetPwdActivity extends BaseActivity implements View.OnClickListener {

    private EditText forget_phone,forget_pwd,forget_newpwd,forget_code;
    private Button forget_ok;
    private TextView forget_getcode,back;
    /**
     * Read from SpUtils in initView and sent as the first argument of the reset request and to the
     * login dialog.
     */
    String  deviceID;
    /**
     * Rebuilt on every get-code tap, so it always carries the phone number typed at that moment.
     */
    InfoCodeDialog infoCodeDialog;
    @Override
    protected int getContentViewId() {
        return R.layout.forgetpwd;
    }

    @Override
    protected void initView() {
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        forget_code = findViewById(R.id.forget_code);
        forget_getcode = findViewById(R.id.forget_getcode);
        forget_pwd = findViewById(R.id.forget_pwd);
        forget_newpwd = findViewById(R.id.forget_newpwd);
        forget_phone = findViewById(R.id.forget_phone);
        forget_ok = findViewById(R.id.forget_ok);
        back = findViewById(R.id.back);

        forget_getcode.setOnClickListener(this);
        forget_ok.setOnClickListener(this);
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.forget_getcode:
                //获取验证码
                if (TextUtils.isEmpty(forget_phone.getText().toString())) {
                    Toast.makeText(ForgetPwdActivity.this, "手机号为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Both StringUtils checks must pass; if either fails, the dialog is not built.
                if (StringUtils.isPhoneNumberValid(forget_phone.getText().toString()) != true || StringUtils.isNumber(forget_phone.getText().toString()) != true) {
                    Toast.makeText(ForgetPwdActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The dialog is built before showDialog because showDialog does nothing while the
                // field is null. The get-code TextView is passed to the dialog builder.
                initInfoCodeDialog();
                showDialog();
                break;
            case R.id.forget_ok:
                //手机号
                String phone = forget_phone.getText().toString();
                //密码
                String newpwd = forget_pwd.getText().toString();
                //重复密码
                String renewpwd = forget_newpwd.getText().toString();
                //验证码
                String mycode = forget_code.getText().toString();
                // The code field is not part of this first check; it is tested after the phone
                // format, so an empty code is reported only for a well-formed phone.
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(newpwd) || TextUtils.isEmpty(renewpwd)) {
                    Toast.makeText(ForgetPwdActivity.this, "手机号或密码为空", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (StringUtils.isPhoneNumberValid(phone) != true || StringUtils.isNumber(phone) != true) {
                    Toast.makeText(ForgetPwdActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (TextUtils.isEmpty(mycode)) {
                    CustomToast.showToast(ForgetPwdActivity.this, "验证码为空", Toast.LENGTH_SHORT);
                    return;
                } else if (!renewpwd.equals(newpwd)) {
                    CustomToast.showToast(ForgetPwdActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT);
                    return;
                } else if (checkPawd() == false) {
                    CustomToast.showToast(ForgetPwdActivity.this, "密码为6-20位字符", Toast.LENGTH_SHORT);
                    return;
                } else {
                    //判断网络是否连接
                    if (!NetworkConnectionUtils.isConnected(ForgetPwdActivity.this)) {
                        MessageUtils.showShortToast(ForgetPwdActivity.this, "您没有连接网络");
                    } else {
                        // The raw new password goes straight into the request; the repeat field is
                        // used only for the match check.
                        getForgetPas(phone, newpwd, mycode);
                    }

                }
                break;
        }

    }
    private void initInfoCodeDialog() {
        infoCodeDialog = new InfoCodeDialog.Builder(this)
                .setPhone(forget_phone.getText().toString())
                .setTv(forget_getcode)
                .build();
    }
    /**
     * The null and isShowing guards let this be called before any dialog was built or after it has
     * closed.
     */
    public void dismissDialog() {
        if (infoCodeDialog != null && infoCodeDialog.isShowing())
            infoCodeDialog.dismiss();
    }

    /**
     * 显示 infoCodeDialog
     */
    public void showDialog() {
        // The guard avoids calling show on a dialog that is already visible, for example after a
        // double tap.
        if (infoCodeDialog != null && !infoCodeDialog.isShowing())
            infoCodeDialog.show();
    }

    /**
     * 忘记密码
     *
     * @param phone
     * @param newpwd
     * @param mycode
     */
    @SuppressLint("CheckResult")
    private void getForgetPas(String phone, String newpwd, String mycode) {
        // Like the other screens, this request is bound to the activity lifecycle and does its
        // network work on the io thread. The result is handled on the main thread.
        RetrofitHelper.getInstance().getForgetPassword(deviceID, phone, newpwd, mycode)
                .compose(this.<ForgetPassWordModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(forgetPassWordModel -> {
                    int code = forgetPassWordModel.getCode();
                    String msg = forgetPassWordModel.getMsg();
                    // On success LoginActivity is started but this screen is not finished, so back
                    // returns here. Any other code only shows the server message.
                    if (code == 1) {
                        startActivity(new Intent(ForgetPwdActivity.this, LoginActivity.class));
                        Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ForgetPwdActivity.this, msg, Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a -4 code inside a MyParseException gets a response, the login
                        // dialog. Other failures show nothing.
                        if (throwable instanceof MyParseException) {
                            ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                            if (resultBean != null) {
                                if (resultBean.getCode() == -4) {
                                    IOSDialogUtil.LoginNot(ForgetPwdActivity.this, deviceID);
                                }
                            }

                        }
                    }
                });

    }

    //检查密码格式
    private boolean checkPawd() {
        // Bounds are inclusive and count characters: a 6 or 20 character password passes, while 5
        // or 21 characters fail.
        if ((forget_pwd.getText().toString().length() <= 20) && (forget_pwd.getText().toString().length() >= 6)) {
            return true;
        } else {
            return false;
        }
    }

}
