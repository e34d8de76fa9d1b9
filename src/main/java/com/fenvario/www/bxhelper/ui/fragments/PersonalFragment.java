/*
 * Shows the merchant's profile page (avatar, shop name and certification status) plus entries that
 * open other screens. initView reads the device id and token from preferences and routes every
 * entry to onClick. getUserInfo loads the profile from initData, again on every onStart, and from
 * receivedMessage, which also shows the unread dot. The loaded isCheck value decides which
 * certification screen opens, and the customer-service entry fetches a phone number and hands it
 * to a call dialog.
 */
package com.fenvario.www.bxhelper.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.QRModel;
import com.fenvario.www.bxhelper.model.UserInfoModel;
import com.fenvario.www.bxhelper.mvp.BaseFragment;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.ui.activities.ApplicationCertificationActivity;
import com.fenvario.www.bxhelper.ui.activities.CertificationInfoActivity;
import com.fenvario.www.bxhelper.ui.activities.CooperativeActivity;
import com.fenvario.www.bxhelper.ui.activities.MyInformationActivity;
import com.fenvario.www.bxhelper.ui.activities.MyQRCodeActivity;
import com.fenvario.www.bxhelper.ui.activities.SettingActivity;
import com.fenvario.www.bxhelper.ui.activities.ShopInfoActivity;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.SpUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class PersonalFragment extends BaseFragment implements View.OnClickListener {


    private FrameLayout jump_shop_detail;
    private CircleImageView head_circle_img;
    private TextView et_shop_name;
    private TextView tv_isCheck;
    private ImageView info_point;
    private ConstraintLayout jump_my_info;
    private TextView jump_app_certification;
    private TextView jump_cooperation;
    private TextView jump_qr_code;
    private TextView show_call_dialog;
    private TextView jump_setting;
    String deviceID;
    String token;
    /**
     * Certification status from the last successful profile load; it stays 0 until then, which
     * sends the user to the application screen.
     */
    private int isCheck;


    /**
     * Does nothing until initView has bound info_point; after that it shows the dot and reloads
     * the profile.
     */
    public void receivedMessage() {
        if (info_point != null) {
            info_point.setVisibility(View.VISIBLE);
            //更新数据
            getUserInfo(deviceID,token);
        }
    }

    @Override
    protected void initView(View view) {
        // Empty strings are the defaults when nothing is saved, and they are passed to the
        // requests as they are.
        deviceID = SpUtils.getString(getActivity(), "ali_deviceId","");
        token = SpUtils.getString(getActivity(), "token","");

        jump_shop_detail = view.findViewById(R.id.jump_shop_detail);
        info_point = view.findViewById(R.id.info_point);
        jump_my_info = view.findViewById(R.id.jump_my_info);
        jump_app_certification = view.findViewById(R.id.jump_app_certification);
        jump_cooperation = view.findViewById(R.id.jump_cooperation);
        jump_qr_code = view.findViewById(R.id.jump_qr_code);
        show_call_dialog = view.findViewById(R.id.show_call_dialog);
        jump_setting = view.findViewById(R.id.jump_setting);

        et_shop_name = view.findViewById(R.id.et_shop_name);
        tv_isCheck = view.findViewById(R.id.tv_isCheck);
        head_circle_img = view.findViewById(R.id.head_circle_img);

        // Every entry shares this listener; onClick dispatches on the view id.
        jump_shop_detail.setOnClickListener(this);
        jump_my_info.setOnClickListener(this);
        jump_app_certification.setOnClickListener(this);
        jump_cooperation.setOnClickListener(this);
        jump_qr_code.setOnClickListener(this);
        show_call_dialog.setOnClickListener(this);
        jump_setting.setOnClickListener(this);


    }

    @Override
    protected void initData() {
        //获取用户数据，填充页面
        getUserInfo(deviceID,token);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_personal;
    }

    @Override
    public void onStart() {
        super.onStart();
        //获取用户数据，填充页面
        getUserInfo(deviceID,token);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.jump_shop_detail:
                startActivity(new Intent(getActivity(), ShopInfoActivity.class));
                break;
            case R.id.jump_my_info:
                // Opening the personal info screen hides the unread dot set by receivedMessage.
                info_point.setVisibility(View.GONE);
                startActivity(new Intent(getActivity(), MyInformationActivity.class));
                break;
            case R.id.jump_app_certification:

                // Status 1 or 3 opens the certification details; 2 and every other value,
                // including the initial 0, open the application screen.
                if (isCheck == 1 || isCheck == 3) {
                    Intent certificationInfo = new Intent(getActivity(), CertificationInfoActivity.class);
                    startActivity(certificationInfo);
                }else if (isCheck == 2){
                    Intent certificationAgain = new Intent(getActivity(), ApplicationCertificationActivity.class);
                    startActivity(certificationAgain);
                }else {
                    Intent certificationOne = new Intent(getActivity(), ApplicationCertificationActivity.class);
                    startActivity(certificationOne);
                }


                break;
            case R.id.jump_cooperation:

                Intent coopera = new Intent(getActivity(), CooperativeActivity.class);
                startActivity(coopera);

                break;
            case R.id.jump_qr_code:

                Intent my_code = new Intent(getActivity(), MyQRCodeActivity.class);
                startActivity(my_code);

                break;
            case R.id.show_call_dialog:

                // The phone number is fetched again on each tap, and the call dialog opens only on
                // a code 1 answer.
                getPhone(deviceID,token);

                break;
            case R.id.jump_setting:

                Intent setting = new Intent(getActivity(), SettingActivity.class);
                startActivity(setting);

                break;
        }

    }

    /**
     * 获取用户数据
     * @param deviceId
     * @param token
     */
    @SuppressLint("CheckResult")
    private void getUserInfo(String deviceId, String token) {
        RetrofitHelper.getInstance().getUserInfo(deviceId,token)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoModel>() {
                    @Override
                    public void accept(UserInfoModel userInfoModel) throws Exception {
                        // On code 1 the avatar is loaded as a bitmap and the shop name is set only
                        // when non-empty, otherwise the old view content stays. isCheck and the
                        // status text are always overwritten.
                        if (userInfoModel.getCode() == 1) {

                            //填入用户数据
                            String img = userInfoModel.getData().getImg();
                            if (!"".equals(img) && img != null) {
                                Glide.with(getActivity()).load(img).asBitmap().into(head_circle_img);
                            }
                            String shop_name = userInfoModel.getData().getShop_name();
                            if (!"".equals(shop_name) && shop_name != null) {
                                et_shop_name.setText(shop_name);
                            }
                            isCheck = userInfoModel.getData().getIscheck();
                            tv_isCheck.setText(userInfoModel.getData().getT_ischeck());
                        }
                        // Code -4 opens the login prompt with the device id.
                        if (userInfoModel.getCode() == -4) {
                            IOSDialogUtil.LoginNot(getActivity(), deviceID);
                        }
                    }

                }, new Consumer<Throwable>() {
                    // Errors are ignored, so the page keeps whatever it showed before.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 获取客服电话
     * @param deviceId
     * @param token
     */
    @SuppressLint("CheckResult")
    private void getPhone(String deviceId, String token) {
        RetrofitHelper.getInstance().getPhone(deviceId,token)
                .compose(this.bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<QRModel>() {
                    @Override
                    public void accept(QRModel phoneModel) throws Exception {
                        if (phoneModel.getCode() == 1) {
                            String phone = phoneModel.getData();

                            IOSDialogUtil.callCustomService(getActivity(),phone);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {

                    }
                });
    }
}
