/*
 * Edits a shop address in two parts, a province-city-district choice from a linked three-wheel
 * picker and a free-text detail field, and returns both to the caller. When online, initView asks
 * SelectAreaUtil to load the area data into its shared mAddressBean and requests the user's
 * profile, which fills the detail field and the original region ids. The picker is built on the
 * first tap once that data exists, and its callback records the chosen area codes. Saving sends
 * the label text, the detail text and, for each level, the new id if one was picked or else the
 * original one.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.UserInfoModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SelectAreaUtil;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 店铺地址编辑
 * 1.有网络连接时加载省市区数据并获取用户原有地址信息，否则提示未连接网络
 * 2.选项选择器展示"省""市""区"信息
 */
public class ShopAddressActivity extends BaseActivity {

    private TextView select_address;
    private TextView tv_cancel;
    private TextView tv_save;
    private EditText more_address;
    private OptionsPickerView addressPicker;

    /**
     * Both come from shared preferences with an empty-string default and are passed to the
     * area-data load and the profile request.
     */
    String deviceID;
    String token;
    //设备原有的省市区
    String provinceOldId;
    String cityOldId;
    String areaOldId;
    //选择后的省市区id
    String provinceId;
    String cityId;
    String areaId;


    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_address;
    }

    @Override
    protected void initView() {
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        token = SpUtils.getString(this, "token", "");

        // Offline, neither the area data load nor the profile request is started here, so the
        // original ids stay null and the detail field is not prefilled.
        if (!NetworkConnectionUtils.isConnected(this)) {
            MessageUtils.showShortToast(this, "您没有连接网络");
        } else {
            SelectAreaUtil.initJsonData(deviceID, this);//设置省市区数据
            getUserInfo(deviceID, token);
        }
        // The incoming address becomes the label text and is returned unchanged as shop_address if
        // the user never confirms a picker selection.
        String address = getIntent().getStringExtra("address");

        select_address = findViewById(R.id.select_address);
        select_address.setText(address);//用户填写过的地址
        tv_cancel = findViewById(R.id.tv_cancel);
        tv_save = findViewById(R.id.tv_save);
        more_address = findViewById(R.id.more_address);

        select_address.setOnClickListener(view -> initAddressPickerView());
        tv_cancel.setOnClickListener(view -> {
            finish();
        });
        tv_save.setOnClickListener(view -> {
            Intent intent = new Intent();
            String address1 = select_address.getText().toString();
            String moreAddress = more_address.getText().toString();
            intent.putExtra("shop_address", address1);
            //已选择的优先于用户之前本来设置的账户数据
            if (!"".equals(provinceId) && provinceId != null) {
                intent.putExtra("shop_province_id", provinceId);
            } else {
                intent.putExtra("shop_province_id", provinceOldId);
            }
            if (!"".equals(cityId) && cityId != null) {
                intent.putExtra("shop_city_id", cityId);
            } else {
                intent.putExtra("shop_city_id", cityOldId);
            }
            if (!"".equals(areaId) && areaId != null) {
                intent.putExtra("shop_area_id", areaId);
            } else {
                intent.putExtra("shop_area_id", areaOldId);
            }
            intent.putExtra("more_address", moreAddress);
            setResult(Activity.RESULT_OK, intent);
            finish();
        });


    }

    /**
     * 初始化地址选择器
     */
    public void initAddressPickerView() {
        // Until SelectAreaUtil has set mAddressBean, a tap only shows a wait toast and no picker
        // is built.
        if (SelectAreaUtil.mAddressBean == null) {
            Toast.makeText(this, "请等待数据加载完成", Toast.LENGTH_SHORT).show();
            return;
        }
        //条件选择器
        if (addressPicker == null) {
            //条件选择器初始化
            addressPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    //选择结束
                    if (SelectAreaUtil.mAddressBean != null && SelectAreaUtil.mAddressBean.isNotNull()) {
                        // The three indices walk nested lists: options 0, 1, 2 read
                        // arrayProvince[0], arrayCities[0][1] and arrayCounties[0][1][2], joined
                        // with "-" for the label.
                        String content = SelectAreaUtil.mAddressBean.arrayProvince.get(options1).getPickerViewText()
                                + "-" + SelectAreaUtil.mAddressBean.arrayCities.get(options1).get(options2).getPickerViewText() +
                                "-" + SelectAreaUtil.mAddressBean.arrayCounties.get(options1).get(options2).get(options3).getPickerViewText();

                        // These codes are what the save button sends, taking priority over the
                        // profile's ids.
                        provinceId = SelectAreaUtil.mAddressBean.arrayProvince.get(options1).getArea_code();
                        cityId = SelectAreaUtil.mAddressBean.arrayCities.get(options1).get(options2).getArea_code();
                        areaId = SelectAreaUtil.mAddressBean.arrayCounties.get(options1).get(options2).get(options3).getArea_code();
                        select_address.setText(content);
                    }
                }
            })
                    .setSubmitText("完成")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setSubCalSize(20)
                    .setSubmitColor(ContextCompat.getColor(this, R.color.app_text_color_blue))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(this, R.color.app_text_color_blue))//取消按钮文字颜色
                    .setContentTextSize(20)
                    .setLinkage(true)//设置是否联动
                    .setCyclic(false, false, false)//循环与否
                    .setSelectOptions(0, 0, 0)  //设置默认选中项
                    .setOutSideCancelable(false)//点击外部不dismiss
                    .build();
        }

        // The lists are handed to the reused picker on every open, and it is shown only when
        // isNotNull() holds; otherwise the tap does nothing visible.
        if (SelectAreaUtil.mAddressBean.isNotNull()) {
            addressPicker.setPicker(SelectAreaUtil.mAddressBean.arrayProvince, SelectAreaUtil.mAddressBean.arrayCities,
                    SelectAreaUtil.mAddressBean.arrayCounties);
            addressPicker.show();
        }
    }

    @SuppressLint("CheckResult")
    private void getUserInfo(String deviceId, String token) {
        // bindToLifecycle ties the request to this activity's lifecycle; the call runs on the io
        // scheduler and results arrive on the main thread.
        RetrofitHelper.getInstance().getUserInfo(deviceId, token)
                .compose(this.<UserInfoModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoModel>() {
                    @Override
                    public void accept(UserInfoModel userInfoModel) throws Exception {
                        // Only code 1 is used; any other code changes neither the screen nor the
                        // old ids.
                        if (userInfoModel.getCode() == 1) {
                            String addr = userInfoModel.getData().getAddr();
                            // A null or empty server address leaves the detail field as the layout
                            // set it.
                            if (addr != null && !"".equals(addr)) {
                                more_address.setText(addr);
                            }
                            // The profile values are turned into strings with String.valueOf so
                            // they go into the same extras as the picked area codes.
                            provinceOldId = String.valueOf(userInfoModel.getData().getProvince());
                            cityOldId = String.valueOf(userInfoModel.getData().getCity());
                            areaOldId = String.valueOf(userInfoModel.getData().getArea());

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request also leaves the detail field and the old ids untouched.
                    }
                });
    }

}
