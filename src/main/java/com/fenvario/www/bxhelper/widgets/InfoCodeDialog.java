/*
 * Builds a dialog that shows a server-supplied image, takes a typed code and submits it through
 * the smscodemodel request. Builder.build reads the stored device id, inflates the layout and
 * calls codeRequest at once, which fetches the image together with a val_token. Tapping the image
 * fetches a new pair. The OK button sends device id, phone, typed code and val_token. On success
 * it dismisses the dialog and starts a countdown on the caller's TextView. On rejection it fetches
 * a fresh image and shows the server message. The Builder's fields carry this shared state between
 * the callbacks.
 */
package com.fenvario.www.bxhelper.widgets;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.InfoAuthenticationModel;
import com.fenvario.www.bxhelper.model.SmsCodeModel;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.ImageUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

/**
 * Instances come from Builder.build, which uses the two-argument constructor to apply
 * R.style.AlertDialogStyle.
 */
public class InfoCodeDialog extends Dialog {
    public InfoCodeDialog(Context context) {
        super(context);
    }

    public InfoCodeDialog(Context context, int themeResId) {
        // 弹出自定义dialog时显示的界面主题
        super(context, themeResId);
    }

    protected InfoCodeDialog(Context context, boolean cancelable,
                             DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Collects settings through chainable setters and creates the dialog in build; the views and
     * token it keeps belong to the dialog it built last.
     */
    public static class Builder {
        private Context mContext;
        private String title;
        private String message;
        private String positiveText;
        private DialogInterface.OnClickListener positiveOnClickListener;

        private View contentView;
        private DialogCallBackListener mDialogCallBackListener;

        /**
         * Filled by build from stored preferences and sent with both requests.
         */
        String deviceId;
        ImageView imageView;
        /**
         * Replaced by each successful codeRequest and sent with the next submit.
         */
        private String val_token;
        TextView tv_error;
        /**
         * Sent with the submit request, so setPhone belongs before the user taps OK.
         */
        private String phone;
        private TextView tv;

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setTv(TextView tv) {
            this.tv = tv;
            return this;
        }


        public Builder(Context context) {
            this.mContext = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置内容
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置确定按钮
         */
        public Builder setPositiveButton(String pos,
                                         DialogInterface.OnClickListener onClickListener) {
            this.positiveText = pos;
            this.positiveOnClickListener = onClickListener;
            return this;
        }


        /**
         * 设置回调监听
         */
        public Builder setCallBackListener(DialogCallBackListener listener) {
            this.mDialogCallBackListener = listener;
            return this;
        }


        /**
         * Each call creates a new dialog, rebinds imageView and tv_error to its layout and starts
         * a captcha request.
         */
        public  InfoCodeDialog build() {
            // Read before codeRequest below, which sends it.
            deviceId = SpUtils.getString(mContext, "ali_deviceId", ""); // 设备号
            LayoutInflater inflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final InfoCodeDialog dialog = new InfoCodeDialog(mContext,
                    R.style.AlertDialogStyle);
            // A touch outside the dialog cancels it.
            dialog.setCanceledOnTouchOutside(true);
            View layout = inflater.inflate(R.layout.dialog_info_code, null);
            dialog.addContentView(layout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            final EditText editText = layout.findViewById(R.id.ed_code);
            editText.setText("");
            Button button = layout.findViewById(R.id.btn_ok);
            // tv_error and imageView must be bound before codeRequest runs, because its callback
            // writes the captcha image into imageView.
            tv_error = layout.findViewById(R.id.tv_error);
            imageView = layout.findViewById(R.id.img_identify_code);
            // Any edit to the code field hides the error text that a rejected submit showed.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    tv_error.setVisibility(View.INVISIBLE);
                }
            });
            // The first image is requested as soon as the dialog is built, before it is shown.
            codeRequest();

            // Tapping the image asks for a new image and token; val_token changes only when that
            // response arrives.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    codeRequest();
                }
            });

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String code = editText.getText().toString();
                    Log.e("343432", "onClick: " + code);


                    // val_token comes from the latest successful codeRequest. It is null if none
                    // has succeeded yet.
                    RetrofitHelper.getInstance().smscodemodel(deviceId, phone, code, val_token)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Consumer<SmsCodeModel>() {
                                @Override
                                public void accept(SmsCodeModel smsCodeModel) throws Exception {
                                    // Code 1 is the only success value; any other code counts as a
                                    // rejection.
                                    int code = smsCodeModel.getCode();
                                    String msg = smsCodeModel.getMsg().toString();
                                    if (code == 1) {
                                        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
                                        dialog.dismiss();
                                        // Runs a 60 s countdown on the TextView passed to setTv,
                                        // which must be set before a successful submit. For
                                        // example, 59 999 ms left shows "59秒". The view stays
                                        // disabled until onFinish.
                                        new CountDownTimer(60 * 1000L, 1000L) {
                                            @Override
                                            public void onTick(long millisUntilFinished) {
                                                tv.setText(millisUntilFinished / 1000 + "秒");
                                                tv.setEnabled(false);
                                            }

                                            @Override
                                            public void onFinish() {
                                                tv.setText("获取验证码");
                                                tv.setEnabled(true);
                                            }
                                        }.start();

                                    } else {
                                        // A rejected code triggers a new image and token, so the
                                        // next try uses a fresh pair; the message stays visible
                                        // until the user edits the field.
                                        codeRequest();  //获取信息认证参数
                                        tv_error.setText(msg);
                                        tv_error.setVisibility(View.VISIBLE);
                                    }
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    // Only a MyParseException whose result code is not 1 shows its
                                    // message; any other error shows nothing and leaves the dialog
                                    // open.
                                    if (throwable instanceof MyParseException) {
                                        ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                                        if (resultBean != null && resultBean.getCode() != 1) {
                                            Toast.makeText(mContext, resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                }
                            });
                }
            });

            return dialog;
        }


        /**
         * The subscription is not kept, hence the CheckResult suppression; results are handled on
         * the main thread, and when calls overlap the last response to arrive sets val_token and
         * the image.
         */
        @SuppressLint("CheckResult")
        public void codeRequest() {
            RetrofitHelper.getInstance().infoAuthentication(deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<InfoAuthenticationModel>() {
                        @Override
                        public void accept(InfoAuthenticationModel model) throws Exception {
                            int code = model.getCode();
                            // Any code other than 1 leaves the previous token and image in place.
                            if (code == 1) {
                                val_token = model.getData().getVal_token();
                                String img = model.getData().getCaptcha();
                                imageView.setImageBitmap(ImageUtils.stringToBitmap(img));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // Every request failure shows the same generic toast.
                            Toast.makeText(mContext, "异常", Toast.LENGTH_SHORT).show();
                        }
                    });
        }


    }


    /**
     * Callback type stored by setCallBackListener.
     */
    public interface DialogCallBackListener {
        void callBack(String result);
    }


}
