/*
 * Hosts two chart areas: a day area switching between a money and an order chart fragment, and a
 * month area doing the same. Paired checkboxes choose which fragment each area shows.
 * switchDayFragment and switchMonthFragment add a fragment on first use and afterwards only hide
 * the current one and show the target. Date ranges reach the fragments through onDateSelected,
 * either from the recent-seven and recent-thirty toggles for the day charts or from
 * SelectDayActivity and SelectMonthActivity results. Each range goes to both fragments of its
 * area, so the hidden chart stays in step.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.ui.fragments.chart.DayMoneyFragment;
import com.fenvario.www.bxhelper.ui.fragments.chart.DayOrderFragment;
import com.fenvario.www.bxhelper.ui.fragments.chart.MonthMoneyFragment;
import com.fenvario.www.bxhelper.ui.fragments.chart.MonthOrderFragment;
import com.fenvario.www.bxhelper.utils.DateUtil;
import com.fenvario.www.bxhelper.widgets.ToggleRadioButton;

import java.util.Date;

public class LineChartActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private CheckBox day_money;
    private CheckBox day_order;
    private CheckBox month_money;
    private CheckBox month_order;
    private TextView back;
    private TextView tv_day_more;
    private TextView tv_month_more;
    private ToggleRadioButton recent_seven,recent_thirty;
    /**
     * Placeholder until the first switch, then whichever fragment switchDayFragment last showed;
     * currentMonthFragment works the same way for the month area.
     */
    private Fragment currentDayFragment = new Fragment();
    private Fragment currentMonthFragment = new Fragment();
    private DayMoneyFragment dayMoneyFragment = new DayMoneyFragment();
    private DayOrderFragment dayOrderFragment = new DayOrderFragment();
    private MonthMoneyFragment monthMoneyFragment = new MonthMoneyFragment();
    private MonthOrderFragment monthOrderFragment = new MonthOrderFragment();
    private String currentDate;
    /**
     * Request codes that let onActivityResult tell a day-range result from a month-range result.
     */
    private final int SELECT_DAY_VALUE = 1;
    private final int SELECT_MONTH_VALUE = 2;
    private String beforeSeven,beforeThirty;
    String startMonthTime,endMonthTime;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_line_chart;
    }

    @Override
    protected void initView() {
        // The 6 and 29 offsets give start dates that, with currentDate as the end, form the ranges
        // the recent-seven and recent-thirty toggles send to the day fragments.
        Date date = new Date(System.currentTimeMillis());
        currentDate = DateUtil.dateToString(date);
        Date sevenDayStart = DateUtil.getDateBefore(date,6);
        Date thirtyDayStart = DateUtil.getDateBefore(date,29);
        beforeSeven = DateUtil.dateToString(sevenDayStart);
        beforeThirty = DateUtil.dateToString(thirtyDayStart);
        Log.e("ddd", "initView: "+currentDate );
        day_money = findViewById(R.id.day_money);
        day_order = findViewById(R.id.day_order);
        month_money = findViewById(R.id.month_money);
        month_order = findViewById(R.id.month_order);
        back = findViewById(R.id.back);
        tv_day_more = findViewById(R.id.tv_day_more);
        tv_month_more = findViewById(R.id.tv_month_more);
        recent_seven = findViewById(R.id.recent_seven);
        recent_thirty = findViewById(R.id.recent_thirty);
        //默认选中收益
        day_money.setChecked(true);
        // Each chart-type pair acts like a radio pair: the checked box is disabled so it cannot be
        // unchecked directly, and only checking its partner moves the selection.
        day_money.setEnabled(false);
        month_money.setChecked(true);
        month_money.setEnabled(false);

        back.setOnClickListener(this);
        tv_day_more.setOnClickListener(this);
        tv_month_more.setOnClickListener(this);
        recent_seven.setOnCheckedChangeListener(this);
        recent_thirty.setOnCheckedChangeListener(this);
        day_money.setOnCheckedChangeListener(this);
        day_order.setOnCheckedChangeListener(this);
        month_money.setOnCheckedChangeListener(this);
        month_order.setOnCheckedChangeListener(this);
        //默认加载收益图表
        switchDayFragment(dayOrderFragment);
        switchDayFragment(dayMoneyFragment);
        switchMonthFragment(monthMoneyFragment);
    }

    private void switchDayFragment(Fragment targetDayFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // First use adds the fragment to the container; later switches only hide and show, so each
        // fragment instance is kept. Either way the current-fragment field is updated for the next
        // switch.
        if (!targetDayFragment.isAdded()) {
            transaction.hide(currentDayFragment)
                    .add(R.id.day_container, targetDayFragment)
                    .commit();
        } else {
            transaction
                    .hide(currentDayFragment)
                    .show(targetDayFragment)
                    .commit();
        }
        currentDayFragment = targetDayFragment;
    }

    private void switchMonthFragment(Fragment targetMonthFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!targetMonthFragment.isAdded()) {
            transaction.hide(currentMonthFragment)
                    .add(R.id.month_container, targetMonthFragment)
                    .commit();
        } else {
            transaction
                    .hide(currentMonthFragment)
                    .show(targetMonthFragment)
                    .commit();
        }
        currentMonthFragment = targetMonthFragment;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.tv_day_more:
                // Before opening the day picker, makes sure the order fragment is attached too by
                // switching to it and back to money, so onActivityResult can hand the range to
                // both fragments; a separate transaction also hides the order fragment.
                if (currentDayFragment == dayMoneyFragment
                        && !dayOrderFragment.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    switchDayFragment(dayOrderFragment);
                    switchDayFragment(dayMoneyFragment);
                    transaction.hide(dayOrderFragment);
                    transaction.commit();
                }
                Intent intentDay = new Intent(this, SelectDayActivity.class);
                startActivityForResult(intentDay, SELECT_DAY_VALUE);
                break;

            case R.id.tv_month_more:
                // Same preparation for the month area, whose order fragment is otherwise added
                // only when first selected.
                if (currentMonthFragment == monthMoneyFragment && !monthOrderFragment.isAdded()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    switchMonthFragment(monthOrderFragment);
                    switchMonthFragment(monthMoneyFragment);
                    transaction.hide(monthOrderFragment);
                    transaction.commit();
                }
                Intent intentMonth = new Intent(this, SelectMonthActivity.class);
                startActivityForResult(intentMonth, SELECT_MONTH_VALUE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.day_order:
                // Worked case: checking day_order shows the order chart, disables day_order and
                // unchecks day_money. That re-enters this method for day_money, whose else branch
                // re-enables it and calls day_order.setChecked(true), which changes nothing
                // because day_order is already checked. The other three cases mirror this.
                if (day_order.isChecked()) {
                    switchDayFragment(dayOrderFragment);
                    day_order.setEnabled(false);
                    day_money.setChecked(false);
                } else {
                    day_order.setEnabled(true);
                    day_money.setChecked(true);
                }
                break;
            case R.id.day_money:
                if (day_money.isChecked()) {
                    switchDayFragment(dayMoneyFragment);
                    day_money.setEnabled(false);
                    day_order.setChecked(false);
                } else {
                    day_money.setEnabled(true);
                    day_order.setChecked(true);
                }
                break;
            case R.id.month_order:
                if (month_order.isChecked()) {
                    switchMonthFragment(monthOrderFragment);
                    month_order.setEnabled(false);
                    month_money.setChecked(false);
                } else {
                    month_order.setEnabled(true);
                    month_money.setChecked(true);
                }
                break;
            case R.id.month_money:
                if (month_money.isChecked()) {
                    switchMonthFragment(monthMoneyFragment);
                    month_money.setEnabled(false);
                    month_order.setChecked(false);
                } else {
                    month_money.setEnabled(true);
                    month_order.setChecked(true);
                }
                break;
                case  R.id.recent_seven:
                    // Checking a toggle sends its range ending today to both day fragments; empty
                    // strings are sent only once neither toggle is checked, so the day charts end
                    // up with the range of whichever toggle remains on.
                    if (recent_seven.isChecked()){
                        dayMoneyFragment.onDateSelected(beforeSeven,currentDate);
                        dayOrderFragment.onDateSelected(beforeSeven,currentDate);

                    }else if(!recent_seven.isChecked()&&!recent_thirty.isChecked()){
                        dayMoneyFragment.onDateSelected("","");
                        dayOrderFragment.onDateSelected("","");
                        //这里空着很重要！！！！
                    }

                    break;
                case  R.id.recent_thirty:
                    // Same handling for the thirty-day range.
                    if (recent_thirty.isChecked()){
                        dayMoneyFragment.onDateSelected(beforeThirty,currentDate);
                        dayOrderFragment.onDateSelected(beforeThirty,currentDate);

                    }else if(!recent_seven.isChecked()&&!recent_thirty.isChecked()){
                        dayMoneyFragment.onDateSelected("","");
                        dayOrderFragment.onDateSelected("","");
                    }
                default:
                    break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is accepted, so a cancelled picker leaves the charts unchanged; the
        // chosen start and end strings go to both fragments of the matching area.
        if (requestCode == SELECT_DAY_VALUE && resultCode == RESULT_OK) {
            String startDay = data.getStringExtra("start_day_time");
            String endDay = data.getStringExtra("end_day_time");
            dayMoneyFragment.onDateSelected(startDay,endDay);
            dayOrderFragment.onDateSelected(startDay,endDay);
            Log.e("ddd", "Day: "+startDay+":"+endDay );
        } else if (requestCode == SELECT_MONTH_VALUE && resultCode == RESULT_OK) {
            // The month range is also kept in fields, while the day range is only passed on.
            startMonthTime = data.getStringExtra("start_month_time");
            endMonthTime = data.getStringExtra("end_month_time");
            monthMoneyFragment.onDateSelected(startMonthTime,endMonthTime);
            monthOrderFragment.onDateSelected(startMonthTime,endMonthTime);
            Log.e("ddd", "Month: "+startMonthTime+":"+endMonthTime);
        }
    }

    /**
     * Shape of the call that hands a chart a start and end date string; empty strings are sent
     * when both day toggles are cleared.
     */
    public interface IOnDateSelectedListener {
        void onDateSelected(String sDate, String eDate);
    }
}
