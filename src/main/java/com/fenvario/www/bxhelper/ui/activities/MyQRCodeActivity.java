/*
 * Fetches a QR payload string for the stored device id and token, renders it into a bitmap shown
 * in the image view, and on a long press decodes that bitmap back and shows the result as a toast.
 * The request is composed with bindToLifecycle, runs on an io thread and is handled on the main
 * thread. A server code other than 1 shows the server message in a dialog. A MyParseException
 * carrying code -1 shows a notice that the QR code is only available once authentication has
 * passed, and any other error shows nothing.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.QRModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.qrcode.QRCodeUtil;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.google.zxing.Result;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

public class MyQRCodeActivity extends BaseActivity {

	/**
	 * Stays null until a request succeeds, and the long-press handler checks for that.
	 */
	Bitmap mBitmap;
	String qrUrl;
	private TextView back;
	private ImageView qr_code;
	String deviceID;
	String token;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_qr_code;
	}

	@Override
	protected void initView() {
		deviceID = SpUtils.getString(this, "ali_deviceId", "");
		token = SpUtils.getString(this, "token", "");

		back = findViewById(R.id.back);
		qr_code = findViewById(R.id.qr_code);
		// With no connection no request is made, so the image stays empty and a long press returns
		// early.
		if (!NetworkConnectionUtils.isConnected(this)) {
			MessageUtils.showShortToast(this, "您没有连接网络");
		} else {
			getQRCode();
		}
		back.setOnClickListener(v -> finish());
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		qr_code.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// mBitmap is set only after a successful request; before that there is nothing to
				// decode. The decoded result is shown as a toast.
				if (mBitmap == null) {
					return false;
				}
				Result result = QRCodeUtil.parseQRCodeBitmap(mBitmap);
				// A code the reader cannot find gives no result and no toast.
				if (result != null) {
					Toast.makeText(MyQRCodeActivity.this, result.toString(), Toast.LENGTH_LONG).show();
				}
				// Returning false leaves the long press unconsumed.
				return false;
			}
		});
	}

	/**
	 * 获取二维码
	 */
	@SuppressLint("CheckResult")
	private void getQRCode() {
		// bindToLifecycle is composed first, before the schedulers are set.
		RetrofitHelper.getInstance().getQRCodeUrl(deviceID, token)
				.compose(bindToLifecycle())
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Consumer<QRModel>() {
					@Override
					public void accept(QRModel qrModel) throws Exception {
						if (qrModel.getCode() == 1) {
							qrUrl = qrModel.getData();
							// The payload string is encoded with a size argument of 480 and kept
							// in mBitmap for the long-press decode.
							mBitmap = QRCodeUtil.createQRCodeBitmap(qrUrl, 480);
							qr_code.setImageBitmap(mBitmap);
						} else {
							IOSDialogUtil.publicDialog(MyQRCodeActivity.this, "提示", qrModel.getMsg());
						}
					}
				}, new Consumer<Throwable>() {
					@Override
					public void accept(Throwable throwable) throws Exception {
						if (throwable instanceof MyParseException) {
							// A parse exception without a ResultBean, or with a code other than
							// -1, shows nothing.
							ResultBean resultBean = ((MyParseException) throwable).getResultBean();
							if (resultBean != null) {
								if (resultBean.getCode() == -1) {
									IOSDialogUtil.publicDialog(MyQRCodeActivity.this, "提示", "认证通过后才可获得二维码");
								}
							}
						}
					}
				});
	}
}
