/*
 * Shows the account and security screen. Back closes the activity, and the password entry opens
 * ChangePasswordActivity. getContentViewId names the layout.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.content.Intent;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.mvp.BaseActivity;

public class AccountAndSecurityActivity extends BaseActivity {

    private TextView back;
    private TextView jump_change_password;

    @Override
    protected void initView() {
        back=findViewById(R.id.back);
        jump_change_password = findViewById(R.id.jump_change_password);

        back.setOnClickListener((v)->{
            finish();
        });
        
        jump_change_password.setOnClickListener((v)-> {
            startActivity(new Intent(AccountAndSecurityActivity.this, ChangePasswordActivity.class));
        });
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_account_and_security;
    }



}
