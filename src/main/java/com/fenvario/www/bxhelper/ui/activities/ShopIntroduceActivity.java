/*
 * Edits the shop introduction and hands it back to the caller. initView prefills the field from
 * the server, and a TextWatcher caps the text at MAX_COUNT weighted units and keeps the counter
 * label current. Save returns the text under "shop_intro" with RESULT_OK; cancel closes without a
 * result.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.UserInfoModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class ShopIntroduceActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_cancel, tv_save, remain_word;
    private EditText et_shop_introduce;
    /**
     * Limit in weighted units from calculateLength: 200 non-ASCII characters or 400 ASCII
     * characters.
     */
    private static final int MAX_COUNT = 200;
    String token,deviceID;

    @Override
    protected void initView() {
        token = SpUtils.getString(this, "token", "");
        deviceID = SpUtils.getString(this, "ali_deviceId", "");

        tv_cancel = findViewById(R.id.tv_cancel);
        tv_save = findViewById(R.id.tv_save);
        et_shop_introduce = findViewById(R.id.et_shop_introduce);
        remain_word = findViewById(R.id.remain_word);

        if(!NetworkConnectionUtils.isConnected(this)){
            MessageUtils.showShortToast(this,"您没有连接网络");
        }else{
            // The server text arrives asynchronously. Its setText fires the watcher registered
            // below, which trims it and refreshes the counter.
            getUserInfo(deviceID,token);
        }

        tv_cancel.setOnClickListener(this);
        tv_save.setOnClickListener(this);
        et_shop_introduce.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                editStart = et_shop_introduce.getSelectionStart();
                editEnd = et_shop_introduce.getSelectionEnd();
                // 先去掉监听器，否则会出现栈溢出
                et_shop_introduce.removeTextChangedListener(this);
                // 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
                // 因为是中英文混合，单个字符而言，calculateLength函数都会返回1
                while (calculateLength(editable.toString()) > MAX_COUNT) {
                    // Drops the character just before the caret until the weighted length fits.
                    // Overflow from a paste is removed from its end, and text after the caret is
                    // kept. setText leaves the caret at 0, so such text is trimmed from its end.
                    if (editStart == 0) {
                        editStart = editEnd = editable.length();
                    }
                    editable.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
                // Writing the trimmed text back is why the listener is detached first. The caret
                // is then restored to where trimming stopped.
                et_shop_introduce.setText(editable);
                et_shop_introduce.setSelection(editStart);
                // 恢复监听器
                et_shop_introduce.addTextChangedListener(this);
                remain_word.setText(calculateLength(et_shop_introduce.getText()
                        .toString()) + "/" + MAX_COUNT);
            }
        });
        // Sets the counter and caret for whatever text the field holds now; later edits update the
        // counter through the watcher.
        et_shop_introduce.setSelection(et_shop_introduce.length());
        remain_word.setText(calculateLength(et_shop_introduce.getText().toString()) + "/"
                + MAX_COUNT);
    }

    /**
     * 计算内容的长度，ASCII字符长度为0.5，其他字符长度为1，结果四舍五入
     */
    private static long calculateLength(CharSequence c) {
        // ASCII codes 1 to 126 count 0.5 and everything else counts 1; the total is rounded half
        // up. Example: "ab中" gives 0.5+0.5+1 = 2, and "abc" gives 1.5, rounded to 2. So 401 ASCII
        // characters give 200.5, round to 201, and get trimmed.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_introduce;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                finish();
                break;
            case R.id.tv_save:
                Intent intent = new Intent();
                // The key must match the "shop_intro" extra read in
                // ShopInfoActivity.onActivityResult.
                intent.putExtra("shop_intro",et_shop_introduce.getText().toString());
                setResult(RESULT_OK,intent);
                finish();
                break;
        }
    }

    @SuppressLint("CheckResult")
    private void getUserInfo(String deviceId, String token) {
        RetrofitHelper.getInstance().getUserInfo(deviceId, token)
                .compose(this.<UserInfoModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoModel>() {
                    @Override
                    public void accept(UserInfoModel model) throws Exception {
                        // A non-empty server introduction replaces whatever the field holds; an
                        // empty or failed reply leaves it unchanged.
                        if (model.getCode() == 1) {
                            String intro = model.getData().getShop_desc();
                            if (intro != null && !"".equals(intro)) {
                                et_shop_introduce.setText(intro);
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request leaves the field as it is.
                    }
                });
    }
}
