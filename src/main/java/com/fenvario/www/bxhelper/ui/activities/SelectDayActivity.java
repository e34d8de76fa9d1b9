/*
 * Lets the user pick a start date and an end date, each with its own wheel picker that writes the
 * date as yyyy-MM-dd into a label. The confirm button checks that both dates were picked, lets
 * DateUtil.compareDate decide whether the order is valid, and limits the span to 31 days counting
 * both ends. A valid range is returned to the caller as "start_day_time" and "end_day_time" extras
 * with RESULT_OK.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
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
 * 筛选日期的activity
 * 日期区间长度超过31天时，提示“目前仅支持开始时间距31天内的查询”
 */
public class SelectDayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Confirm button; its click runs sure().
     */
    private TextView tv_sure_day;

    private TextView back;
    private TextView select_day_start;
    private TextView select_day_end;
    private TimePickerView pvStartTime;
    private TimePickerView pvEndTime;

    /**
     * 初始化view
     */
    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        select_day_start = findViewById(R.id.select_day_start);
        select_day_end = findViewById(R.id.select_day_end);
        tv_sure_day = findViewById(R.id.tv_sure_day);
        back.setOnClickListener(this);
        select_day_start.setOnClickListener(this);
        select_day_end.setOnClickListener(this);
        tv_sure_day.setOnClickListener(this);

        initStartTimePicker();
        initEndTimePicker();
    }

    private void initStartTimePicker() {
        // On confirm the picker writes the date into the start label, which sure() reads later.
        // The wheels wrap around, a tap outside does not dismiss the picker, and it opens on
        // today's date.
        pvStartTime = new TimePickerView.Builder(this, (date, v) -> select_day_start.setText(getTime(date)))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setCancelText("取消")
                .setSubmitText("完成")
                .setContentSize(18)
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setSubmitColor(Color.parseColor("#4A90E2"))
                .setCancelColor(Color.parseColor("#4A90E2"))
                .setBgColor(Color.parseColor("#FFFFFF"))
                .setDate(dateToCalendar(new Date()))
                .setLabel("年", "月", "日", "", "", "")
                .build();
    }

    private void initEndTimePicker() {
        // Same setup as the start picker, but it writes into the end label.
        pvEndTime = new TimePickerView.Builder(this, (date, v) -> select_day_end.setText(getTime(date)))
                .setType(TimePickerView.Type.YEAR_MONTH_DAY)
                .setCancelText("取消")
                .setSubmitText("完成")
                .setContentSize(18)
                .setOutSideCancelable(false)
                .isCyclic(true)
                .setSubmitColor(Color.parseColor("#4A90E2"))
                .setCancelColor(Color.parseColor("#4A90E2"))
                .setBgColor(Color.parseColor("#FFFFFF"))
                .setDate(dateToCalendar(new Date()))
                .setLabel("年", "月", "日", "", "", "")
                .build();
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_select_day;
    }

    /**
     * date转日历
     */
    public Calendar dateToCalendar(Date date) {

        // Uses the default calendar for the device's locale and time zone, set to the given
        // instant.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        return calendar;
    }


    /**
     * 获取时间
     */
    private String getTime(Date date) {
        // Same pattern as the one sure() passes to DateUtil, so the labels parse back without
        // loss.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        return format.format(date);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select_day_start:
                pvStartTime.show();
                break;
            case R.id.select_day_end:

                pvEndTime.show();
                break;
            case R.id.tv_sure_day:

                sure();

                break;
            default:
                break;
        }
    }

    private void sure() {

        String startTime = select_day_start.getText().toString();
        String endTime = select_day_end.getText().toString();
        // Either label still showing its prompt text means that date was never picked.
        if ("选择开始时间".equals(startTime) || "选择结束时间".equals(endTime)) {
            MessageUtils.showShortToast(SelectDayActivity.this, "请选择时间!");
            return;
        }

        // Stops here when DateUtil.compareDate rejects the pair; any message is left to that
        // helper.
        if (!DateUtil.compareDate(startTime, endTime, this, "yyyy-MM-dd")) {
            return;
        }

        // Converted to an inclusive day count by adding one. For example, a difference of 30 gives
        // 31 days and is accepted, while 31 gives 32 days and is refused.
        long dayNum = DateUtil.dateDiff(startTime, endTime, "yyyy-MM-dd");

        if ((dayNum + 1) > 31) {
            MessageUtils.showShortToast(SelectDayActivity.this, "目前仅支持开始时间距31天内的查询!");
            return;
        }
        Log.e("ddd", "sure: " + (dayNum + 1));
        // The labels are read again as the result, in the same yyyy-MM-dd form that was validated
        // above.
        Intent data = new Intent();
        data.putExtra("start_day_time", select_day_start.getText().toString());
        data.putExtra("end_day_time", select_day_end.getText().toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
