/*
 * Collects a bank card for certification and submits it. On start it reads the device id and token
 * from SpUtils, begins OCR token setup and builds the bank picker. When online, it also loads the
 * bank list into the picker and prefills the form from the user's saved card. On submit the
 * picker's choice (bank_id) wins, otherwise the cardBankId loaded with the user info is sent.
 * Scanning opens the OCR camera with a file path that onActivityResult reads back to fill the card
 * number, and is allowed only after the OCR token callback has set hasGotToken.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.baidu.ocr.ui.camera.CameraActivity;
import com.bigkoo.pickerview.OptionsPickerView;
import com.bigkoo.pickerview.listener.CustomListener;
import com.fenvario.www.bxhelper.MainActivity;
import com.fenvario.www.bxhelper.MainApplication;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.BankListModel;
import com.fenvario.www.bxhelper.model.BankNameBean;
import com.fenvario.www.bxhelper.model.CertificationBankModel;
import com.fenvario.www.bxhelper.model.QRModel;
import com.fenvario.www.bxhelper.model.UserInfoModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.ui.fragments.RecognizeService;
import com.fenvario.www.bxhelper.utils.FileUtil;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 名称：申请认证页面
 */
public class ApplicationCertificationActivity extends BaseActivity implements View.OnClickListener {

    private TextView back, send, certification_info, tv_bank_card;
    private LinearLayout select_bank_card;
    /**
     * Read from SpUtils in initView and passed to every request. bank_id is set only by the
     * picker; cardBankId is set only by getUserInfo and is the fallback when no bank was picked.
     */
    String token, deviceID,bank_name,bank_id,cardBankId;
    private AlertDialog.Builder alertDialogBuilder;
    /**
     * Last picker selection; stays null until the user confirms a row.
     */
    @Nullable
    private BankNameBean bankNameBean;
    private EditText et_bank_card_num, et_bank_card_person, et_bank_place;
    private ImageView scan_bank_card;
    /**
     * Request code that pairs the camera launch in onClick with its result in onActivityResult.
     */
    private static final int REQUEST_CODE_BANKCARD = 111;
    /**
     * Set by the OCR token callback; checkTokenStatus blocks scanning until it is true.
     */
    private boolean hasGotToken = false;
    private TextView link_custom_service;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_app_certification;
    }

    /**
     * Shared between initBankData, which fills it, and the picker, which indexes into it by the
     * selected row.
     */
    private List<BankNameBean> bankNames = new ArrayList<>();
    private OptionsPickerView bankNamePickerView;

    /**
     * Builds the picker once with a custom layout whose confirm and cancel buttons are wired by
     * hand. The list may still be empty here and is applied again when the bank list arrives.
     */
    private void initBankNamePicker() {
        bankNamePickerView = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // Guards the index: with 3 banks loaded, a selection of row 3 is ignored and the
                // label stays unchanged.
                if (bankNames.size() > options1) {
                    bankNameBean = bankNames.get(options1);
                    bank_name = bankNameBean.getPickerViewText();
                    bank_id = bankNameBean.getId();
                    tv_bank_card.setText(bank_name);
                }
            }
        })
                .setLayoutRes(R.layout.pickerview_custom_options, new CustomListener() {
                    @Override
                    public void customLayout(View v) {
                        final TextView tvSubmit = v.findViewById(R.id.tv_sure);
                        TextView tvCancel = v.findViewById(R.id.tv_cancel);

                        tvSubmit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // returnData reports the current row to onOptionsSelect above,
                                // which stores the bank and updates the label.
                                bankNamePickerView.returnData(tvSubmit);
                            }
                        });

                        tvCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                bankNamePickerView.dismiss();
                            }
                        });

                    }
                })
                .build();
        bankNamePickerView.setPicker(bankNames);
    }

    @SuppressLint("CheckResult")
    public void initBankData() {
        // Requests the bank list on the io scheduler and handles it on the main thread;
        // bindToLifecycle ties the subscription to this activity's lifecycle.
        RetrofitHelper.getInstance().getBankList(deviceID, token)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BankListModel>() {
                    @Override
                    public void accept(BankListModel bankListModel) throws Exception {
                        // Code -4 hands off to IOSDialogUtil.LoginNot, yet the data check below
                        // still runs for the same response.
                        if (bankListModel.getCode() == -4){
                            IOSDialogUtil.LoginNot(ApplicationCertificationActivity.this, deviceID);
                        }
                        if (bankListModel.getData() != null && bankListModel.getData().size() > 0) {
                            for (int i = 0; i < bankListModel.getData().size(); i++) {

                                String pickerViewText = bankListModel.getData().get(i).getName();
                                String id = bankListModel.getData().get(i).getId();


                                // Appends without clearing bankNames first, so each call adds its
                                // entries after any already present.
                                bankNames.add(new BankNameBean(pickerViewText, id));
                            }

                            // Applies the list again so the picker shows rows that arrived after
                            // it was built; skipped once the activity is finishing.
                            if (!isFinishing() && bankNamePickerView != null) {
                                bankNamePickerView.setPicker(bankNames);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Errors are swallowed, leaving the picker with whatever rows it already has.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    @Override
    protected void initView() {

        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        token = SpUtils.getString(this, "token", "");
        // Order matters: the picker must exist before the bank list can arrive. Responses are
        // observed on the main thread, so they run after initView returns and the views found
        // below are assigned by then.
        initAccessToken();
        initBankNamePicker();
        // When offline only a toast is shown; neither the bank list nor the user info is loaded,
        // so the form stays empty and cardBankId stays null.
        if (!NetworkConnectionUtils.isConnected(this)) {
            MessageUtils.showShortToast(this, "您没有连接网络");
        }else {
            initBankData();
            getUserInfo(deviceID, token);
        }
        // Builder reused by alertText for the OCR error dialog.
        alertDialogBuilder = new AlertDialog.Builder(this);
        back = findViewById(R.id.back);
        send = findViewById(R.id.send);
        certification_info = findViewById(R.id.certification_info);
        select_bank_card = findViewById(R.id.select_bank_card);
        tv_bank_card = findViewById(R.id.tv_bank_card);
        et_bank_card_num = findViewById(R.id.et_bank_card_num);
        scan_bank_card = findViewById(R.id.scan_bank_card);
        et_bank_card_person = findViewById(R.id.et_bank_card_person);
        et_bank_place = findViewById(R.id.et_bank_place);
        link_custom_service = findViewById(R.id.link_custom_service);

        back.setOnClickListener(this);
        send.setOnClickListener(this);
        select_bank_card.setOnClickListener(this);
        scan_bank_card.setOnClickListener(this);
        link_custom_service.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                // Goes back to MainActivity with extra getlayout=1 and finishes this screen.
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("getlayout", 1);
                startActivity(intent);
                finish();
                break;
            case R.id.select_bank_card:
                // Shows whatever rows bankNames holds, none if the bank list has not loaded.
                bankNamePickerView.show();
                break;
            case R.id.link_custom_service:
                getPhone(deviceID, token);
                break;
            case R.id.send:
                String cardNum = et_bank_card_num.getText().toString();
                String cardPerson = et_bank_card_person.getText().toString();
                String cardPlace = et_bank_place.getText().toString();
                // Picker choice wins. With no pick, the bank id loaded by getUserInfo is sent,
                // which is null if that request never succeeded. The three field texts are sent as
                // typed.
                if ("".equals(bank_id) || bank_id == null){
                    initiationCertification(deviceID, token, cardBankId, cardNum, cardPerson, cardPlace);
                }else {
                    initiationCertification(deviceID, token, bank_id, cardNum, cardPerson, cardPlace);
                }

                break;
            case R.id.scan_bank_card:
                // Shows a toast and stops when the OCR token is not ready yet.
                if (!checkTokenStatus()) {
                    return;
                }
                Intent intent1 = new Intent(this, CameraActivity.class);
                // The camera writes the photo to this path; onActivityResult reads the same
                // FileUtil.getSaveFile path.
                intent1.putExtra("outputFilePath",
                        FileUtil.getSaveFile(MainApplication.mContext).getAbsolutePath());
                intent1.putExtra("contentType",
                        "bankCard");
                startActivityForResult(intent1, REQUEST_CODE_BANKCARD);
                break;
        }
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
                        // Only code 1 opens the call dialog, passing the returned data to
                        // IOSDialogUtil.callCustomService; other codes do nothing.
                        if (qrModel.getCode() == 1){
                            IOSDialogUtil.callCustomService(ApplicationCertificationActivity.this, qrModel.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Failures are ignored, and no call dialog opens.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    /**
     * 以license文件方式初始化
     */
    private void initAccessToken() {
        // Asynchronous; scanning stays disabled until onResult sets hasGotToken.
        OCR.getInstance(MainApplication.mContext).initAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                // The token string is not kept; only the flag is used later.
                accessToken.getAccessToken();
                hasGotToken = true;
            }

            @Override
            public void onError(OCRError error) {
                error.printStackTrace();
                // alertText posts to the UI thread, so this dialog works whichever thread delivers
                // the callback.
                alertText("licence方式获取token失败", error.getMessage());
            }
        }, MainApplication.mContext);
    }

    /**
     * runOnUiThread runs at once when already on the main thread and otherwise posts. The builder
     * is shared, so each call overwrites the previous title and message.
     */
    private void alertText(final String title, final String message) {
        runOnUiThread(() -> alertDialogBuilder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", null)
                .show());
    }

    private boolean checkTokenStatus() {
        if (!hasGotToken) {
            Toast.makeText(this, "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return hasGotToken;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Treats any request code alike and checks only the first result; a grant retries OCR
        // token setup.
        if (grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initAccessToken();
        } else {
            Toast.makeText(this, "需要android.permission.READ_PHONE_STATE", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled captures; on success RecognizeService reads the saved photo and its
        // callback writes the recognized number into the card field.
        if (requestCode == REQUEST_CODE_BANKCARD && resultCode == Activity.RESULT_OK) {
            RecognizeService.recBankCard(MainApplication.mContext,
                    FileUtil.getSaveFile(MainApplication.mContext).getAbsolutePath(),
                    result -> et_bank_card_num.setText(result));
        }
    }

    /**
     * 发起认证
     * */
    @SuppressLint("CheckResult")
    public void initiationCertification(String deviceId,String token,String card_bank,
                                   String card_no,String card_name,String card_info){
        RetrofitHelper.getInstance().certificationBank(deviceId, token, card_bank, card_no, card_name, card_info)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<CertificationBankModel>() {
                    @Override
                    public void accept(CertificationBankModel certificationBankModel) throws Exception {
                        // Code -4 goes to LoginNot, code 1 shows a "sent successfully" dialog and
                        // any other code a "send failed" dialog, each with the server message.
                        if (certificationBankModel.getCode() == -4){
                            IOSDialogUtil.LoginNot(ApplicationCertificationActivity.this, deviceID);
                        }else if (certificationBankModel.getCode() == 1){
                            IOSDialogUtil.publicDialog(ApplicationCertificationActivity.this, "发送成功!", certificationBankModel.getMsg());
                        }else {
                            IOSDialogUtil.publicDialog(ApplicationCertificationActivity.this, "发送失败!", certificationBankModel.getMsg());
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Network errors show nothing to the user.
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
                        if (userInfoModel.getCode() == 1) {
                            int ischeck = userInfoModel.getData().getIscheck();
                            String t_ischeck = userInfoModel.getData().getT_ischeck();
                            // ischeck 2 shows the open-certification text in gray. Any other value
                            // labels the button 重新认证 (certify again) and shows the server's
                            // t_ischeck status in the error color.
                            if (ischeck == 2){
                                send.setText(R.string.open_certification);
                                certification_info.setText(R.string.improve_disclosure);
                                certification_info.setTextColor(ContextCompat.getColor(ApplicationCertificationActivity.this, R.color.text_gray));
                            }else {
                                send.setText("重新认证");
                                certification_info.setText(t_ischeck);
                                certification_info.setTextColor(ContextCompat.getColor(ApplicationCertificationActivity.this, R.color.error));
                            }
                            String t_card_bank = userInfoModel.getData().getT_card_bank();
                            // An empty or null bank name leaves the label as it is, which may
                            // already show a picked bank.
                            if ("".equals(t_card_bank) || t_card_bank == null){

                            }else {
                                tv_bank_card.setText(t_card_bank);
                            }
                            // Kept for onClick, where it is used as the bank id when the user has
                            // not picked one.
                            cardBankId = userInfoModel.getData().getCard_bank();
                            String card_no = userInfoModel.getData().getCard_no();
                            String card_name = userInfoModel.getData().getCard_name();
                            String card_info = userInfoModel.getData().getCard_info();

                            // Prefills the form with the saved card, so a resubmission only needs
                            // edits.
                            et_bank_card_num.setText(card_no);
                            et_bank_card_person.setText(card_name);
                            et_bank_place.setText(card_info);
                        } else if (userInfoModel.getCode() == -4) {
                            IOSDialogUtil.LoginNot(ApplicationCertificationActivity.this, deviceID);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // Failures are ignored, and the form stays blank.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }


}
