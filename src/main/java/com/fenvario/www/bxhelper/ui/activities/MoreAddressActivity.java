/*
 * Form for a location text, a latitude and a longitude. Confirm rejects any blank field with a
 * toast; otherwise it returns the three trimmed strings as extras with RESULT_OK and closes.
 * Cancel simply finishes, which leaves the default canceled result.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.utils.MessageUtils;

/**
 * 店铺位置：填写位置及经纬度，返回 shop_location、lat、lng
 */
public class MoreAddressActivity extends BaseActivity {
    private EditText et_shop_location;
    private EditText et_lat;
    private EditText et_lng;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_more_address;
    }

    @Override
    protected void initView() {
        et_shop_location = findViewById(R.id.et_shop_location);
        et_lat = findViewById(R.id.et_lat);
        et_lng = findViewById(R.id.et_lng);
        findViewById(R.id.tv_cancel).setOnClickListener(v -> finish());
        findViewById(R.id.btn_confirm).setOnClickListener(v -> confirm());
    }

    private void confirm() {
        String location = et_shop_location.getText().toString().trim();
        String lat = et_lat.getText().toString().trim();
        String lng = et_lng.getText().toString().trim();
        // Trimming comes first, so input of only spaces counts as empty; only emptiness is
        // checked, and lat and lng go back as typed.
        if (TextUtils.isEmpty(location) || TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            MessageUtils.showShortToast(this, "请填写完整的位置和经纬度");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("shop_location", location);
        intent.putExtra("lat", lat);
        intent.putExtra("lng", lng);
        // The caller must read the extras by the exact keys shop_location, lat and lng.
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
