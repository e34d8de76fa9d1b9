/*
 * Shows the user's certification status and saved bank card as read-only text. initView reads the
 * token and device id from SpUtils. getUserInfo then fetches the profile and fills the labels on
 * the main thread, or hands code -4 to IOSDialogUtil.LoginNot. The customer-service link calls
 * getPhone, which opens a call dialog on code 1; the link is wired only when the network check
 * passes at start.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.QRModel;
import com.fenvario.www.bxhelper.model.UserInfoModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * 名称：认证信息页面
 */
public class CertificationInfoActivity extends BaseActivity {

    private TextView back, tv_check_certification, tv_bank_card, tv_bank_card_num,
            tv_bank_card_person, tv_bank_card_place,link_custom_service;
    String token, deviceID;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_certification_info;
    }

    @Override
    protected void initView() {
        token = SpUtils.getString(this, "token", "");
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        tv_check_certification = findViewById(R.id.tv_check_certification);
        tv_bank_card = findViewById(R.id.tv_bank_card);
        tv_bank_card_num = findViewById(R.id.tv_bank_card_num);
        tv_bank_card_person = findViewById(R.id.tv_bank_card_person);
        tv_bank_card_place = findViewById(R.id.tv_bank_card_place);
        link_custom_service = findViewById(R.id.link_custom_service);

        back = findViewById(R.id.back);
        // When offline a toast is shown and the service link gets no listener.
        if (!NetworkConnectionUtils.isConnected(this)) {
            MessageUtils.showShortToast(this, "您没有连接网络");
        }else {
            getUserInfo(deviceID, token);
            link_custom_service.setOnClickListener(view -> getPhone(deviceID, token));
        }
        back.setOnClickListener(view -> {
            finish();
        });
        // Runs whether or not the check above passed, so when online two user-info requests are
        // sent and each fills the same labels.
        getUserInfo(deviceID, token);
    }

    /**
     * 拨打客服电话
     * */
    @SuppressLint("CheckResult")
    private void getPhone(String deviceId,String token){
        RetrofitHelper.getInstance().getPhone(deviceId,token)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QRModel>() {
                    @Override
                    public void accept(QRModel qrModel) throws Exception {
                        // Only code 1 opens the dialog; other codes do nothing.
                        if (qrModel.getCode() == 1){
                            IOSDialogUtil.callCustomService(CertificationInfoActivity.this, qrModel.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Failures are ignored, and no call dialog opens.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @SuppressLint("CheckResult")
    private void getUserInfo(String deviceId, String token) {
        RetrofitHelper.getInstance().getUserInfo(deviceId, token)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoModel>() {
                    @Override
                    public void accept(UserInfoModel userInfoModel) throws Exception {
                        // Codes 1 and -4 are checked separately; any other code leaves the labels
                        // untouched.
                        if (userInfoModel.getCode() == 1) {
                            String t_ischeck = userInfoModel.getData().getT_ischeck();
                            tv_check_certification.setText(t_ischeck);
                            String t_card_bank = userInfoModel.getData().getT_card_bank();
                            String card_no = userInfoModel.getData().getCard_no();
                            String card_name = userInfoModel.getData().getCard_name();
                            String card_info = userInfoModel.getData().getCard_info();
                            tv_bank_card.setText(t_card_bank);
                            tv_bank_card_num.setText(card_no);
                            tv_bank_card_person.setText(card_name);
                            tv_bank_card_place.setText(card_info);
                        }
                        if (userInfoModel.getCode() == -4) {
                            IOSDialogUtil.LoginNot(CertificationInfoActivity.this, deviceID);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are swallowed and the labels keep their current text.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }


}
