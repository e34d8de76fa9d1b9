/*
 * Lets the user change the password and then sends them back to log in. The save button checks the
 * new and confirmation fields with checkInput, requires them to match, and calls changePassword.
 * changePassword sends the device id with the old and new passwords. On code 1 the stored token is
 * removed, ActivityCollector finishes its activities and LoginActivity is started; code -4 hands
 * off to IOSDialogUtil.LoginNot and other codes toast the server message.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.ChangePasswordModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.ActivityCollector;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.S;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 名称：用户的修改密码
 */
public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_save, tv_cancel;
    private EditText et_original_pw, et_new_pw, et_sure_pw;
    String deviceID;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initView() {
        deviceID = SpUtils.getString(this, "ali_deviceId", "");

        tv_cancel = findViewById(R.id.tv_cancel);
        tv_save = findViewById(R.id.tv_save);
        et_original_pw = findViewById(R.id.et_original_pw);
        et_new_pw = findViewById(R.id.et_new_pw);
        et_sure_pw = findViewById(R.id.et_sure_pw);

        tv_cancel.setOnClickListener(this);
        tv_save.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_save:
                String originalPw = et_original_pw.getText().toString();
                String newPw = et_new_pw.getText().toString();
                String surePw = et_sure_pw.getText().toString();

                // Checks run in order and stop at the first failure, so only one toast shows per
                // tap; the original password is sent as typed.
                if (!checkInput(et_new_pw)) {
                    return;
                }
                if (!checkInput(et_sure_pw)) {
                    return;
                }
                // Example: "abc123" and "abc124" both pass checkInput but stop here.
                if (!newPw.equals(surePw)) {
                    Toast.makeText(this, "两次输入的密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    return;
                }

                changePassword(originalPw, newPw);
                break;
        }
    }

    //修改密码
    @SuppressLint("CheckResult")
    public void changePassword(String originalPw, String newPw) {
        RetrofitHelper.getInstance().changePassword(deviceID, originalPw, newPw)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChangePasswordModel>() {
                    @Override
                    public void accept(ChangePasswordModel changePasswordModel) throws Exception {
                        if (changePasswordModel.getCode() == -4) {
                            IOSDialogUtil.LoginNot(ChangePasswordActivity.this, deviceID);
                        } else if (changePasswordModel.getCode() == 1) {
                            Toast.makeText(ChangePasswordActivity.this, changePasswordModel.getMsg(), Toast.LENGTH_SHORT).show();
                            // The token is removed and ActivityCollector.finishAllActivities is
                            // called before LoginActivity starts.
                            SpUtils.remove(ChangePasswordActivity.this, "token");
                            ActivityCollector.getInstance().finishAllActivities();
                            startActivity(new Intent(ChangePasswordActivity.this, LoginActivity.class));
                        } else {
                            Toast.makeText(ChangePasswordActivity.this, changePasswordModel.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Network errors are swallowed without a message.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * Checks one field: it must not be empty and must be 6 to 20 characters inclusive. For
     * example, lengths 5 and 21 are rejected.
     */
    private boolean checkInput(EditText et) {

        if (S.isNull(et.getText().toString())) {
            MessageUtils.showShortToast(this, "输入的新密码不可为空");
            return false;
        }
        // Checked after the empty test, so an empty field gets the empty-field toast rather than
        // the length toast.
        if (et.getText().toString().length() > 20 || et.getText().toString().length() < 6) {
            MessageUtils.showShortToast(this, "密码为6-20位字符");
            return false;
        }
        return true;
    }
}
