/*
 * Lets the user pick a start and an end year-month and returns both to the calling screen.
 * initView wires the four clickable labels and builds both wheel pickers up front, so onClick can
 * show them at once. Each picker writes its choice back into its label as "yyyy-MM" text, and
 * those labels are the only state: sure() reads them, rejects an unchosen, out-of-order or too
 * long range, and otherwise hands both strings back with RESULT_OK.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.utils.DateUtil;
import com.fenvario.www.bxhelper.utils.MessageUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 描述:选择月份
 */
public class SelectMonthActivity extends BaseActivity implements View.OnClickListener {
    private TextView back;
    private TextView tv_start_month;
    private TextView tv_end_month;
    private TextView tv_sure_month;
    private TimePickerView pvStartMonth;
    private TimePickerView pvEndMonth;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_month;
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        tv_start_month = findViewById(R.id.tv_start_month);
        tv_end_month = findViewById(R.id.tv_end_month);
        tv_sure_month = findViewById(R.id.tv_sure_month);

        back.setOnClickListener(this);
        tv_start_month.setOnClickListener(this);
        tv_end_month.setOnClickListener(this);
        tv_sure_month.setOnClickListener(this);

        initStartMonthPicker();
        initEndMonthPicker();
    }

    //初始化开始月份选择器
    private void initStartMonthPicker() {
        // The callback runs only on submit; the formatted date becomes the label text that sure()
        // later checks. The wheels open on the month current when the picker is built.
        pvStartMonth = new TimePickerView.Builder(this, (date, v) -> {
            tv_start_month.setText(getTime(date));
        })
                .setType(TimePickerView.Type.YEAR_MONTH)
                .setCancelText("取消")
                .setSubmitText("完成")
                .setContentSize(18)
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setSubmitColor(Color.parseColor("#4A90E2"))
                .setCancelColor(Color.parseColor("#4A90E2"))
                .setBgColor(Color.parseColor("#FFFFFF"))
                .setDate(dateToCalendar(new Date()))
                .setLabel("年", "月", "", "", "", "")
                .build();
    }

    //初始化截至月份选择器
    private void initEndMonthPicker() {
        // Same setup as the start picker, but it writes the end label; the two pickers are not
        // linked, so an end before the start is only caught in sure().
        pvEndMonth = new TimePickerView.Builder(this, (date, v) -> {
            tv_end_month.setText(getTime(date));
        })
                .setType(TimePickerView.Type.YEAR_MONTH)
                .setCancelText("取消")
                .setSubmitText("完成")
                .setContentSize(18)
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setSubmitColor(Color.parseColor("#4A90E2"))
                .setCancelColor(Color.parseColor("#4A90E2"))
                .setBgColor(Color.parseColor("#FFFFFF"))
                .setDate(dateToCalendar(new Date()))
                .setLabel("年", "月", "", "", "", "")
                .build();
    }

    /**
     * Wraps the Date in a Calendar using the device's default time zone and locale, to set each
     * picker's starting position.
     */
    public Calendar dateToCalendar(Date date) {
        Calendar calendar=Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }
    /**
     * Only year and month are kept, so any day within one month yields the same string.
     */
    private String getTime(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM", Locale.CHINA);
        return format.format(date);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_start_month:
                pvStartMonth.show();
                break;
            case R.id.tv_end_month:
                pvEndMonth.show();
                break;
            case R.id.tv_sure_month:
                sure();
                break;
        }
    }

    private void sure() {
        // A label still showing its prompt text means that picker was never submitted, so the user
        // is asked to choose before any date comparison runs.
        if ("选择开始时间".equals(tv_start_month.getText().toString()) || "选择结束时间".equals(tv_end_month.getText().toString())) {
            MessageUtils.showShortToast(this, "请选择时间!");
        } else if (!DateUtil.compareDate(tv_start_month.getText().toString(), tv_end_month.getText().toString(),
                this, "yyyy-MM")) {
            // compareDate receives the context and the "yyyy-MM" format; on false this branch
            // shows no toast and keeps the screen open.
            return;
        } else if ((DateUtil.dateDiffMonth(tv_start_month.getText().toString(),
                tv_end_month.getText().toString()) + 1) > 12) {
            // The span counts both ends: a dateDiffMonth result of 11 gives 12 and passes, while
            // 12 gives 13 and is refused.
            MessageUtils.showShortToast(this, "目前仅支持开始时间距12个月内的查询!");
        } else {
            Intent intent = new Intent();
            // The caller reads these two keys; both values are the label strings, not Date
            // objects.
            intent.putExtra("start_month_time", tv_start_month.getText().toString());
            intent.putExtra("end_month_time", tv_end_month.getText().toString());
            setResult(Activity.RESULT_OK, intent);
            finish();
        }


    }

}
