/*
 * Shows one on/off switch per notice type. Flipping a switch sends the new setting to the server
 * right away. The switch state comes from each item's receive value, and the listener is attached
 * only after the state is set. Results come back on the main thread as toasts.
 */
package com.fenvario.www.bxhelper.adapters;

import android.annotation.SuppressLint;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.fenvario.www.bxhelper.MainApplication;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.ChangePasswordModel;
import com.fenvario.www.bxhelper.model.NoticeListModel;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

public class NoticeAdapter extends BaseQuickAdapter<NoticeListModel.DataBean, BaseViewHolder> {

    /**
     * The token and device id are read once, when the adapter is built, so values saved later are
     * not seen by this instance.
     */
    private String token = SpUtils.getString(MainApplication.mContext, "token", "");
    private String deviceID = SpUtils.getString(MainApplication.mContext, "ali_deviceId", "");



    public NoticeAdapter() {
        super(R.layout.item_notice, null);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final NoticeListModel.DataBean item) {

        helper.setText(R.id.tv_notice, item.getMsgtypetitle());

        if (helper.getView(R.id.switch_notice) != null) {

            // The listener left from the row this view showed before is removed first, so setting
            // the state sends no request. Only 1 counts as on; any other value shows the switch off.
            helper.setOnCheckedChangeListener(R.id.switch_notice, null);
            if (item.getReceive() == 1) {
                helper.setChecked(R.id.switch_notice, true);
            } else {
                helper.setChecked(R.id.switch_notice, false);
            }

            helper.setOnCheckedChangeListener(R.id.switch_notice, new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // msgtype must be a numeric string, or parseInt throws. Receive is sent as
                        // 1 for on and 2 for off.
                        getNoticeSwitch(deviceID, token, Integer.parseInt(item.getMsgtype()), 1);

                    } else {
                        getNoticeSwitch(deviceID, token, Integer.parseInt(item.getMsgtype()), 2);
                    }
                }
            });

        }
    }


    @SuppressLint("CheckResult")
    private void getNoticeSwitch(String deviceID, String token, int msgType, int receive) {
        // The request runs on the io scheduler and its result is handled on the main thread, so
        // the toasts can touch the UI.
        RetrofitHelper.getInstance().getNoticeSwitch(deviceID, token, msgType, receive)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChangePasswordModel>() {
                    @Override
                    public void accept(ChangePasswordModel model) throws Exception {
                        // A toast is shown only when the code is 1. Other codes are ignored
                        // without a message.
                        if (model.getCode() == 1) {
                            Toast.makeText(MainApplication.mContext, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                        // Only a MyParseException that carries a result bean shows a toast, in the
                        // form "code;msg". Every other error is dropped.
                        if (throwable instanceof MyParseException) {
                            ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                            if (resultBean != null) {
                                Toast.makeText(MainApplication.mContext, resultBean.getCode() + ";" + resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }




}
