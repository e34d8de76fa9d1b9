/*
 * Shows a list of notices from the server and a switch that saves a voice on/off preference under
 * "switch_voice". initView reads the saved token and device id, wires the switch and back button,
 * and starts getNotice only when the network is connected, otherwise showing a toast. The request
 * runs on an io thread, is tied to the activity lifecycle, and delivers on the main thread. There
 * a code of -4 opens IOSDialogUtil.LoginNot, and any non-empty notice list is appended to
 * noticeAdapter.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.NoticeAdapter;
import com.fenvario.www.bxhelper.model.NoticeListModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.chad.library.adapter.base.BaseQuickAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class NoticeActivity extends BaseActivity {

    private TextView back;
    private RecyclerView notice_recycler;
    NoticeAdapter noticeAdapter;
    String token;
    String deviceID;
    private SwitchCompat switch_close_or_open_voice;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_notice;
    }

    @Override
    protected void initView() {
        // Both values fall back to an empty string when nothing is stored, and getNotice sends
        // them as they are.
        token = SpUtils.getString(this, "token", "");
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        notice_recycler = findViewById(R.id.notice_recycler);
        switch_close_or_open_voice = findViewById(R.id.switch_close_or_open_voice);
        // With no saved value the switch starts on.
        boolean voiceOn = SpUtils.getBoolean(this, "switch_voice", true);
        // The listener is attached before setChecked, so restoring the saved state may call it,
        // which only writes the same value back.
        switch_close_or_open_voice.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            SpUtils.putBoolean(NoticeActivity.this,"switch_voice",isChecked);
        });
        switch_close_or_open_voice.setChecked(voiceOn);

        // When offline no request is made and the list stays empty for the life of the screen.
        if (!NetworkConnectionUtils.isConnected(this)){
            MessageUtils.showShortToast(this,"您没有连接网络");
        }else{
            getNotice();
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        notice_recycler.setLayoutManager(linearLayoutManager);
        // The adapter is created after getNotice is called; the response is delivered through the
        // main-thread scheduler, so it is handled after initView returns and noticeAdapter is
        // already set.
        noticeAdapter = new NoticeAdapter();
        noticeAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {

            }
        });
        notice_recycler.setAdapter(noticeAdapter);

        back = findViewById(R.id.back);
        back.setOnClickListener(view -> {
            finish();
        });
    }

    @SuppressLint("CheckResult")
    private void getNotice() {
        RetrofitHelper.getInstance().getNoticeList(deviceID, token)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NoticeListModel>() {
                    @Override
                    public void accept(NoticeListModel noticeListModel) {
                        int code = noticeListModel.getCode();
                        // The login dialog is shown, but the list check below still runs for the
                        // same response.
                        if (code == -4) {
                            IOSDialogUtil.LoginNot(NoticeActivity.this, deviceID);
                        }
                        // Only a non-empty list is added, and addData appends to whatever the
                        // adapter already holds.
                        if (noticeListModel != null && noticeListModel.getData().size() > 0) {
                            noticeAdapter.addData(noticeListModel.getData());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // A failed load leaves the list empty.
                    }
                });
    }
}
