/*
 * Runs the sign-up screen: the user enters a phone number, SMS code and password twice, picks a
 * province, city and county, and the activity sends everything in one registration request. On
 * startup, initView binds the views and calls initJsonData, which loads the address tree off the
 * main thread into mAddressBean. initAddressPickerView shows a linked three-level picker from that
 * data and writes the chosen area codes into areas. onClick validates the form in a fixed order
 * and only then calls registerQuest, which stores the returned token on success.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.OptionsPickerView;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.AddressModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.CustomToast;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.PhoneInfoUtil;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.utils.StringUtils;
import com.fenvario.www.bxhelper.widgets.InfoCodeDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected int getContentViewId() {
        return R.layout.regsiter;
    }

    /**
     * These views are assigned in initView, so they are null before it runs.
     */
    public Button register_ok;
    public EditText register_phone;
    public EditText register_code;
    public EditText register_pwd;
    public EditText register_two_pwd;
    public TextView register_getcode;
    public TextView register_tv;
    public LinearLayout register_area;
    public TextView back;
    /**
     * Read in initView from SpUtils under "ali_deviceId", defaulting to empty, and sent with both
     * the address and registration requests.
     */
    String deviceID;
    /**
     * Built on the first picker open that has data, then reused; its lists are set again on every
     * show.
     */
    private OptionsPickerView addressPicker;
    /**
     * Set to true only when the handler receives MSG_LOAD_SUCCESS.
     */
    private boolean isLoaded = false;
    /**
     * Comma-joined area codes of the chosen province, city and county, set by the picker; it is
     * null until a choice is made, and registration stops while it is empty.
     */
    private String areas;
    /**
     * Null while a load is in flight, a bean with null lists after a failed load, and full lists
     * after success. It is written by initJsonData's subscriber on the main thread and read there
     * by the picker.
     */
    private AddressBean mAddressBean;
    private static final int MSG_LOAD_DATA = 0x0001;
    private static final int MSG_LOAD_SUCCESS = 0x0002;
    private static final int MSG_LOAD_FAILED = 0x0003;
    /**
     * Holds the worker started by MSG_LOAD_DATA; once set, later MSG_LOAD_DATA messages start
     * nothing.
     */
    private Thread thread;

    /**
     * Anonymous Handler that reports address-parsing progress with toasts; onDestroy clears its
     * queue.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_DATA:
                    if (thread == null) {//如果已创建就不再重新创建子线程了
                        Toast.makeText(RegisterActivity.this, "Begin Parse Data", Toast.LENGTH_SHORT).show();
                        // The thread only calls initJsonData, whose request is scheduled on an io
                        // thread, so the thread itself finishes quickly.
                        thread = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                initJsonData();//初始化解析JSON数据
                            }
                        });

                        thread.start();
                    }
                    break;

                case MSG_LOAD_SUCCESS:
                    Toast.makeText(RegisterActivity.this, "Parse Succeed", Toast.LENGTH_SHORT).show();
                    // A failure message leaves isLoaded false.
                    isLoaded = true;
                    break;

                case MSG_LOAD_FAILED:
                    Toast.makeText(RegisterActivity.this, "Parse Failed", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void initView() {
        // Read first because initJsonData below sends it with the address request.
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        register_phone = findViewById(R.id.register_phone);
        register_code = findViewById(R.id.register_code);
        register_pwd = findViewById(R.id.register_pwd);
        register_two_pwd = findViewById(R.id.register_two_pwd);
        register_area = findViewById(R.id.register_area);
        register_ok = findViewById(R.id.register_ok);
        register_getcode = findViewById(R.id.register_getcode);
        register_tv = findViewById(R.id.register_tv);
        back = findViewById(R.id.back);
        // Starts the address download as soon as the screen opens, so the picker usually has data
        // by the first tap.
        initJsonData();
        // All clickable views share onClick, which dispatches on the view id.
        back.setOnClickListener(this);
        register_area.setOnClickListener(this);
        register_getcode.setOnClickListener(this);
        register_ok.setOnClickListener(this);
        register_tv.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.register_area:
                // Only the area row checks connectivity; register_tv, shown after a pick, opens
                // the picker directly.
                if (!NetworkConnectionUtils.isConnected(this)) {
                    MessageUtils.showShortToast(this, "您没有连接网络");
                    return;
                }
                initAddressPickerView();
                break;
            case R.id.register_tv:
                initAddressPickerView();
                break;
            case R.id.register_getcode://获取验证码
                if (TextUtils.isEmpty(register_phone.getText().toString())) {
                    Toast.makeText(RegisterActivity.this, "手机号为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Both checks must pass; a failing number gets the format toast and no dialog.
                if (StringUtils.isPhoneNumberValid(register_phone.getText().toString()) && StringUtils.isNumber(register_phone.getText().toString())) {
                    if (!NetworkConnectionUtils.isConnected(this)) {
                        MessageUtils.showShortToast(this, "您没有连接网络");
                        return;
                    }
                    // A new dialog is built on every tap, so it carries the number typed at that
                    // moment and is given register_getcode.
                    initInfoCodeDialog();
                    showDialog();
                } else {
                    Toast.makeText(RegisterActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.register_ok://注册
                // Checks run in this order, each returning with its own toast: empty phone or
                // passwords, phone format, empty code, mismatched passwords, length, no area, no
                // network. For example, a valid phone with both passwords "abc12" passes the match
                // check and then fails length, since 5 is below 6.
                String phone = register_phone.getText().toString();
                String s_code = register_code.getText().toString();
                String s_pwd = register_pwd.getText().toString();
                String two_pwd = register_two_pwd.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(s_pwd) || TextUtils.isEmpty(two_pwd)) {
                    Toast.makeText(RegisterActivity.this, "手机号或密码为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (StringUtils.isPhoneNumberValid(phone) && StringUtils.isNumber(phone)) {
                    if (TextUtils.isEmpty(s_code)) {
                        CustomToast.showToast(RegisterActivity.this, "验证码为空", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!two_pwd.equals(s_pwd)) {
                        CustomToast.showToast(RegisterActivity.this, "两次输入的密码不一致", Toast.LENGTH_SHORT);
                        return;
                    }
                    // Only register_pwd is measured; by this point it equals the confirmation.
                    if (!checkPawd()) {
                        CustomToast.showToast(RegisterActivity.this, "密码为6-20位字符", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (TextUtils.isEmpty(areas)) {
                        CustomToast.showToast(RegisterActivity.this, "请选择地区", Toast.LENGTH_SHORT);
                        return;
                    }
                    if (!NetworkConnectionUtils.isConnected(this)) {
                        MessageUtils.showShortToast(this, "您没有连接网络");
                        return;
                    }
                    registerQuest(phone, s_code, s_pwd, areas);
                } else {
                    Toast.makeText(RegisterActivity.this, "手机号格式不正确", Toast.LENGTH_SHORT).show();
                }


                break;

            default:
        }
    }

    /**
     * Sends the sign-up request on an io thread and handles the reply on the main thread.
     */
    @SuppressLint("CheckResult")
    private void registerQuest(String mobile, String sms_code, String password, String areas) {
        // The call passes the password before the SMS code, unlike this method's parameter order;
        // "android" and the device name from PhoneInfoUtil go last.
        RetrofitHelper.getInstance().registerBean(deviceID, mobile, password, sms_code, areas, "android", PhoneInfoUtil.getDnName())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(registerBean -> {
                    int code = registerBean.getCode();
                    String msg = registerBean.getMsg();
                    // A code of 1 means success; any other code shows the server's message and
                    // stays on this screen.
                    if (code == 1) {
                        // The token is saved under "token" in SpUtils before the success dialog is
                        // shown.
                        SpUtils.putString(this, "token", registerBean.getData().getToken());
                        IOSDialogUtil.RegisterOk(RegisterActivity.this);
                    } else {
                        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a MyParseException carrying a result bean whose code is not 1
                        // produces a toast; other errors show nothing.
                        if (throwable instanceof MyParseException) {
                            ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                            if (resultBean != null) {
                                if (resultBean.getCode() != 1) {
                                    Toast.makeText(RegisterActivity.this, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 验证码弹窗
     */
    InfoCodeDialog infoCodeDialog;


    private void initInfoCodeDialog() {
        infoCodeDialog = new InfoCodeDialog.Builder(this).setPhone(register_phone.getText().toString()).setTv(register_getcode).build();
    }

    public void dismissDialog() {
        if (infoCodeDialog != null && infoCodeDialog.isShowing()) {
            infoCodeDialog.dismiss();
        }
    }

    /**
     * Does nothing if initInfoCodeDialog has not run yet or the dialog is already up;
     * dismissDialog above mirrors this, so repeated calls to either are harmless.
     */
    public void showDialog() {
        if (infoCodeDialog != null && !infoCodeDialog.isShowing()) {
            infoCodeDialog.show();
        }
    }

    /**
     * Loads the address tree. The request runs on io, the reshaping below runs on a computation
     * thread, and the result is handed to the main thread and stored in mAddressBean.
     */
    @SuppressLint("CheckResult")
    private void initJsonData() {
        RetrofitHelper.getInstance().getAddressList(deviceID, "1")
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .map(new Function<AddressModel, AddressBean>() {
                    @Override
                    public AddressBean apply(AddressModel addressModel) throws Exception {
                        // Full lists come only from code 1 with non-null data; code 1 with null
                        // data falls through to the all-null bean without a toast.
                        if (addressModel.getCode() == 1) {
                            List<AddressModel.DataBean> data = addressModel.getData();
                            if (data != null) {
                                //2级List的应用
                                List<AddressModel.DataBean> provinceList = new ArrayList<>();
                                List<List<AddressModel.DataBean.ItemsBeanX>> cityList = new ArrayList<>();

                                //3级的List<List<List<>>>应用
                                List<List<List<AddressModel.DataBean.ItemsBeanX.ItemsBean>>> areaList = new ArrayList<>();
                                int length = data.size();
                                for (int i = 0; i < length; i++) {//遍历省份
                                    AddressModel.DataBean bean = data.get(i);
                                    // A null province, or one with null cities, is skipped before
                                    // anything is added, which keeps the three lists the same
                                    // length.
                                    if (bean == null) {
                                        continue;
                                    }
                                    List<AddressModel.DataBean.ItemsBeanX> itemsX = bean.getItems();
                                    if (itemsX == null) {
                                        continue;
                                    }
                                    provinceList.add(bean);
                                    // An empty city list gets one blank placeholder city holding
                                    // one blank county, so the picker's second and third columns
                                    // are never empty. For example, a province with cities [] ends
                                    // with a cityList entry [blank] and an areaList entry
                                    // [[blank]].
                                    if (itemsX == null || itemsX.isEmpty()) {//市
                                        if (itemsX == null) {
                                            itemsX = new ArrayList<>(1);
                                            bean.setItems(itemsX);
                                        }
                                        AddressModel.DataBean.ItemsBeanX beanX = new AddressModel.DataBean.ItemsBeanX();
                                        beanX.setArea_code("");
                                        beanX.setArea_name("");
                                        beanX.setLevel("");
                                        beanX.setParent_id("");
                                        List<AddressModel.DataBean.ItemsBeanX.ItemsBean> items = new ArrayList<>(1);
                                        AddressModel.DataBean.ItemsBeanX.ItemsBean itemsBean = new AddressModel.DataBean.ItemsBeanX.ItemsBean();
                                        itemsBean.setArea_code("");
                                        itemsBean.setArea_name("");
                                        itemsBean.setLevel("");
                                        itemsBean.setParent_id("");
                                        items.add(itemsBean);
                                        beanX.setItems(items);
                                        itemsX.add(beanX);
                                    }

                                    // The model's own list is added, so the placeholders set above
                                    // are seen through both the model and cityList.
                                    cityList.add(itemsX);
                                    //区域关系
                                    List<List<AddressModel.DataBean.ItemsBeanX.ItemsBean>> areaItemList = new ArrayList<>();
                                    int length1 = itemsX.size();
                                    for (int i1 = 0; i1 < length1; i1++) {//市
                                        AddressModel.DataBean.ItemsBeanX beanX = itemsX.get(i1);
                                        if (beanX == null) {
                                            continue;
                                        }
                                        List<AddressModel.DataBean.ItemsBeanX.ItemsBean> itemsBeans = beanX.getItems();
                                        // A city with no counties likewise gets one blank county,
                                        // written back into the model, so every city has at least
                                        // one entry in the third column.
                                        if (itemsBeans == null || itemsBeans.isEmpty()) {
                                            if (itemsBeans == null) {
                                                itemsBeans = new ArrayList<>(1);
                                            }
                                            AddressModel.DataBean.ItemsBeanX.ItemsBean itemsBean = new AddressModel.DataBean.ItemsBeanX.ItemsBean();
                                            itemsBean.setArea_code("");
                                            itemsBean.setArea_name("");
                                            itemsBean.setLevel("");
                                            itemsBean.setParent_id("");
                                            itemsBeans.add(itemsBean);
                                            beanX.setItems(itemsBeans);
                                        }
                                        areaItemList.add(itemsBeans);
                                    }
                                    areaList.add(areaItemList);
                                }
                                return new AddressBean(provinceList, cityList, areaList);
                            }
                        } else {
                            // map runs on a computation thread, so the toast has to be posted to the UI thread
                            final String msg = addressModel.getMsg();
                            runOnUiThread(() -> Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show());
                        }
                        // Reached for any code other than 1 and for null data; the null lists make
                        // initAddressPickerView treat the load as failed.
                        return new AddressBean(null, null, null);

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AddressBean>() {
                    @Override
                    public void accept(AddressBean addressBean) throws Exception {
                        // Replaces the field on the main thread, where initAddressPickerView reads
                        // it.
                        mAddressBean = addressBean;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A request or parse error leaves the lists null, as a code other than 1
                        // does, and the next tap on the area row loads them again.
                        throwable.printStackTrace();
                        mAddressBean = new AddressBean(null, null, null);
                    }
                });
    }

    /**
     * Opens the three-level address picker, or reports that data is still loading.
     */
    public void initAddressPickerView() {
        // Null means the address load has not finished. Null lists mean it failed, and it starts again.
        if (mAddressBean == null || !mAddressBean.isNotNull()) {
            Toast.makeText(RegisterActivity.this, "正在加载中。。。。", Toast.LENGTH_SHORT).show();
            // A failed bean is cleared to null before reloading, so taps during the new load only
            // show the toast and do not start more loads.
            if (mAddressBean != null) {
                mAddressBean = null;
                initJsonData();
            }
            return;
        }
        // The picker is built once; its listener reads mAddressBean when a selection is made, so
        // it uses whatever data is current then.
        if (addressPicker == null) {
            addressPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Checked again because the selection happens later, and mAddressBean may have
                    // been reset since the picker opened.
                    if (mAddressBean == null || !mAddressBean.isNotNull()) {
                        return;
                    }
                    // The display text joins the three names with no separator.
                    String tx = mAddressBean.arrayProvince.get(options1).getPickerViewText() +
                            mAddressBean.arrayCities.get(options1).get(options2).getPickerViewText() +
                            mAddressBean.arrayCounties.get(options1).get(options2).get(options3).getPickerViewText();
                    // The codes are joined with commas, so codes 11, 1101 and 110101 give
                    // "11,1101,110101", which register_ok sends as the area.
                    areas = mAddressBean.arrayProvince.get(options1).getArea_code() + "," + mAddressBean.arrayCities.get(options1).get(options2).getArea_code() + "," +
                            mAddressBean.arrayCounties.get(options1).get(options2).get(options3).getArea_code();
                    // Once the row is swapped for register_tv, later taps go through register_tv,
                    // which reopens the picker without a connectivity check.
                    register_tv.setText(tx);
                    register_tv.setVisibility(View.VISIBLE);
                    register_area.setVisibility(View.GONE);
                }
            })
                    //选中事件
                    .setSubmitText("完成")//确定按钮文字
                    .setCancelText("取消")//取消按钮文字
                    .setSubCalSize(20)
                    .setSubmitColor(ContextCompat.getColor(this, R.color.app_text_color_blue))//确定按钮文字颜色
                    .setCancelColor(ContextCompat.getColor(this, R.color.app_text_color_blue))//取消按钮文字颜色
                    .setContentTextSize(20)
                    .setLinkage(true)//设置是否联动
                    .setCyclic(false, false, false)//循环与否
                    .setSelectOptions(0, 0, 0)  //设置默认选中项
                    .setOutSideCancelable(false)//点击外部是否dismiss
                    .build();
        }
        // The lists are set on every show, so a picker built earlier displays the current data.
        addressPicker.setPicker(mAddressBean.arrayProvince, mAddressBean.arrayCities, mAddressBean.arrayCounties);//三级选择器
        addressPicker.show();
    }

    /**
     * Immutable holder of the three aligned picker lists; null lists mark a failed or empty load.
     */
    private static class AddressBean {
        @Nullable
        final List<AddressModel.DataBean> arrayProvince;
        @Nullable
        final List<List<AddressModel.DataBean.ItemsBeanX>> arrayCities;
        @Nullable
        final List<List<List<AddressModel.DataBean.ItemsBeanX.ItemsBean>>> arrayCounties;

        private AddressBean(@Nullable List<AddressModel.DataBean> arrayProvince, @Nullable List<List<AddressModel.DataBean.ItemsBeanX>> arrayCities,
                            @Nullable List<List<List<AddressModel.DataBean.ItemsBeanX.ItemsBean>>> arrayCounties) {
            this.arrayProvince = arrayProvince;
            this.arrayCities = arrayCities;
            this.arrayCounties = arrayCounties;
        }

        /**
         * True only when all three lists are present; the picker needs this before it indexes into
         * them.
         */
        private boolean isNotNull() {
            return arrayProvince != null && arrayCities != null && arrayCounties != null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none reaches handleMessage after the activity is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs only after both password fields are known to match, so checking register_pwd alone
     * covers both.
     */
    private boolean checkPawd() {
        // Accepts password lengths from 6 to 20 inclusive. For example, 5 characters fails and 20
        // passes. Length is counted in Java chars.
        if (register_pwd.getText().toString().length() > 20) {
            return false;
        }
        if (register_pwd.getText().toString().length() < 6) {
            return false;
        }
        return true;
    }
}
