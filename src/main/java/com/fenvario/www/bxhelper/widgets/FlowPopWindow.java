/*
 * Shows a filter popup with a list of selectable options plus start and end date fields, and
 * reports the two date strings to a listener when confirm is tapped. The constructor calls initPop
 * once, and initPop wires the list adapter, the reset and confirm buttons and both date fields.
 * Tapping a date field clears the list selections, then builds a fresh three-wheel picker with
 * getStartDatePick or getEndDatePick and shows it in its own popup at the bottom of the screen.
 * Choosing a preset option in the list instead writes a start date a fixed number of days before
 * now. The year, month and day fields are rebound by each picker build, and startTimeWindow and
 * endTimeWindow hold whichever picker popup is open.
 */
package com.fenvario.www.bxhelper.widgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.adapters.wheeladapter.FlowPopListViewAdapter;
import com.fenvario.www.bxhelper.adapters.wheeladapter.NumericWheelAdapter;
import com.fenvario.www.bxhelper.model.FiltrateBean;
import com.fenvario.www.bxhelper.utils.DateUtil;
import com.fenvario.www.bxhelper.widgets.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * PopuWindow类
 */
public class FlowPopWindow extends PopupWindow {
    private final Activity context;
    private LayoutInflater inflater = null;

    /**
     * Must be set through setOnConfirmClickListener before the confirm button is tapped, because
     * the confirm handler calls it with no null check.
     */
    private OnConfirmClickListener onConfirmClickListener;
    private static boolean sHasChecked = false;
    private CustomHeightListView mListView;
    private TextView tvReset;
    private TextView tvConfirm;
    private TextView start_date;
    private TextView end_date;
    private FlowPopListViewAdapter adapter;
    private View view_null;
    /**
     * These three wheels are shared by the start and end pickers. Each getXDatePick call rebinds
     * them, so a confirm handler reads whichever picker was built last. Only one picker is shown
     * at a time.
     */
    private WheelView year;               //滚轮选择日期年月日
    private WheelView month;
    private WheelView day;
    /**
     * Each holds its picker popup while it is open; the onDismiss listeners set them back to null,
     * and the confirm and cancel handlers dismiss through these fields.
     */
    PopupWindow startTimeWindow;
    PopupWindow endTimeWindow;

    private View nullView;

    /**
     * The inflater is kept for the date pickers built on later taps; initPop itself inflates with
     * View.inflate.
     */
    public FlowPopWindow(Activity context) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initPop();
    }

    /**
     * The flag is static, so this sets it for every instance at once.
     */
    public static void setsHasChecked(boolean bool) {
        sHasChecked = bool;
    }

    //开始日期滚轮
    private void showStartPopwindow(final View view) {
        // 创建PopupWindow实例,宽度MATCH_PARENT,高度WRAP_CONTENT
        startTimeWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置按钮可以获取焦点
        startTimeWindow.setFocusable(true);
        // A background drawable is set so the focusable popup can be closed by the back key or a
        // touch outside it.
        startTimeWindow.setBackgroundDrawable(new BitmapDrawable());
        startTimeWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        // Clears the field however the popup closes, by confirm, cancel, back or outside touch.
        startTimeWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                startTimeWindow = null;
            }
        });
    }

    //截止日期滚轮
    private void showEndPopwindow(final View view) {
        // 创建PopupWindow实例,宽度MATCH_PARENT,高度WRAP_CONTENT
        endTimeWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置按钮可以获取焦点
        endTimeWindow.setFocusable(true);
        // Same setup as showStartPopwindow, but kept in endTimeWindow.
        endTimeWindow.setBackgroundDrawable(new BitmapDrawable());
        endTimeWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        endTimeWindow.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                endTimeWindow = null;
            }
        });
    }

    //截止日期滚轮选择
    private View getEndDatePick() {
        // Today's date is read once here and seeds all three wheels.
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        int curMonth = c.get(Calendar.MONTH) + 1;//通过Calendar算出的月数要+1
        int curDate = c.get(Calendar.DATE);
        View dateView = inflater.inflate(R.layout.datepicker_layout, null);
        year = dateView.findViewById(R.id.year);
        // initYear and initMonth set adapters on the year and month fields, so each findViewById
        // must come before its init call.
        initYear();
        month = dateView.findViewById(R.id.month);
        initMonth();
        // 添加change事件
        month.addChangingListener((wheel, oldValue, newValue) -> {
            // 改变日
            initDay(year.getCurrentItem() + 1950, newValue + 1);
            // Jumps to the first day after the day adapter is replaced, so the selection never
            // points past the new month's length, e.g. day 31 when moving to a 30-day month.
            day.setCurrentItem(0);
        });
        // day must be bound before initDay, which sets its adapter; the first day count comes from
        // the current year and month.
        day = dateView.findViewById(R.id.day);
        initDay(curYear, curMonth);
        // A year change rebuilds the days too, as February's count depends on it.
        year.addChangingListener((wheel, oldValue, newValue) -> {
            // Wheel indexes map to values by offset: year item i is 1950 + i, and month item i is
            // month i + 1, so items 0 and 11 are the first and last months.
            initDay(newValue + 1950, month.getCurrentItem() + 1);
            day.setCurrentItem(0);
        });

        // If setting year or month fires their changing listeners, those reset day to item 0, so
        // the day is set last to keep today's date.
        year.setCurrentItem(curYear - 1950);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        TextView tv_confirm = dateView.findViewById(R.id.set);
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turns indexes back into values and zero-pads month and day, e.g. month item 2
                // becomes 3 and then 03, so the text matches the yyyy-MM-dd form initPop uses for
                // the default end date.
                String strYear = String
                        .valueOf(year.getCurrentItem() + 1950);
                int monthItem = (month.getCurrentItem() + 1);
                String strMonth = String.format(Locale.CHINA, "%02d", monthItem);
                int dayItem = (day.getCurrentItem() + 1);
                String strDay = String.format(Locale.CHINA, "%02d", dayItem);

                end_date.setText(strYear + "-" + strMonth + "-" + strDay);
                // Dismissing also clears endTimeWindow through its dismiss listener.
                endTimeWindow.dismiss();
            }
        });

        View tv_cancel = dateView.findViewById(R.id.cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                endTimeWindow.dismiss();
            }
        });
        return dateView;
    }

    //时间滚轮设置年份
    /**
     * 设置年
     */
    private void initYear() {
        // Offers 101 years, 1950 through 2050 inclusive; item 0 is 1950, which is why every picker
        // adds or subtracts 1950.
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1950,
                2050);
        adapter.setLabel(" 年");
        year.setViewAdapter(adapter);
        year.setCyclic(false);// 是否可循环滑动
    }

    /**
     * 设置月
     */
    private void initMonth() {

        // Months 1 to 12, padded to two digits, so 3 shows as 03.
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, 12, "%02d");
        adapter.setLabel(" 月");
        month.setViewAdapter(adapter);
        month.setCyclic(false);
    }

    /**
     * 设置日
     *
     * @param yearValue 年
     * @param monthValue 月
     */
    private void initDay(int yearValue, int monthValue) {
        // monthValue is the 1-based month, and the wheel shows days 1 up to DateUtil.getDay(yearValue, monthValue).
        NumericWheelAdapter adapter = new NumericWheelAdapter(context, 1, DateUtil.getDay(yearValue, monthValue), "%02d");
        adapter.setLabel("日");
        day.setViewAdapter(adapter);
        day.setCyclic(false);
    }

    //开始日期滚轮组件
    private View getStartDatePick() {
        // Builds the same picker as getEndDatePick, except that confirm writes start_date and
        // dismisses startTimeWindow.
        Calendar c = Calendar.getInstance();
        int curYear = c.get(Calendar.YEAR);
        int curMonth = c.get(Calendar.MONTH) + 1;

        int curDate = c.get(Calendar.DATE);
        View view = inflater.inflate(R.layout.datepicker_layout, null);
        year = view.findViewById(R.id.year);
        initYear();
        month = view.findViewById(R.id.month);
        initMonth();
        // 添加change事件
        month.addChangingListener((wheel, oldValue, newValue) -> {
            // 改变日
            initDay(year.getCurrentItem() + 1950, newValue + 1);
            day.setCurrentItem(0);
        });
        day = view.findViewById(R.id.day);
        initDay(curYear, curMonth);
        year.addChangingListener((wheel, oldValue, newValue) -> {
            initDay(newValue + 1950, month.getCurrentItem() + 1);
            day.setCurrentItem(0);
        });

        year.setCurrentItem(curYear - 1950);
        month.setCurrentItem(curMonth - 1);
        day.setCurrentItem(curDate - 1);
        year.setVisibleItems(7);
        month.setVisibleItems(7);
        day.setVisibleItems(7);

        TextView tv_confirm = view.findViewById(R.id.set);
        tv_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String strYear = String
                        .valueOf(year.getCurrentItem() + 1950);
                int monthItem = (month.getCurrentItem() + 1);
                String strMonth = String.format(Locale.CHINA, "%02d", monthItem);
                int dayItem = (day.getCurrentItem() + 1);
                String strDay = String.format(Locale.CHINA, "%02d", dayItem);

                start_date.setText(strYear + "-" + strMonth + "-" + strDay);
                startTimeWindow.dismiss();
            }
        });

        View tv_cancel = view.findViewById(R.id.cancel);
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startTimeWindow.dismiss();
            }
        });
        return view;
    }

    /**
     * Inflates the filter layout, sets the popup's size and behavior, and attaches every listener;
     * it runs once, from the constructor.
     */
    private void initPop() {
        //引入window窗体布局
        View view = View.inflate(context, R.layout.flow_pop_listview, null);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(view);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The filter popup neither takes focus nor closes on outside touches; tapping view_null
        // inside the layout is what closes it.
        setFocusable(false);
        setOutsideTouchable(false);
        // 0x33000000 is black with alpha 0x33, which is 51 of 255, about a 20% dim.
        setBackgroundDrawable(new ColorDrawable(0x33000000));
        mListView = view.findViewById(R.id.listview);
        tvReset = view.findViewById(R.id.tv_reset);
        tvConfirm = view.findViewById(R.id.tv_confirm);
        start_date = view.findViewById(R.id.start_date);
        end_date = view.findViewById(R.id.end_date);
        view_null = view.findViewById(R.id.view_null);
        view_null.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // start_date begins empty with only a hint, while end_date is prefilled with today's date
        // as yyyy-MM-dd, so confirming before any choice passes an empty start date.
        start_date.setHint("选择日期");
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd",
                Locale.CHINA);
        Date curDate = new Date(System.currentTimeMillis());
        end_date.setText(format.format(curDate));

        start_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // List selections are cleared before a manual date pick, so a preset option does
                // not stay highlighted next to a date it did not set.
                resetSelected();
                showStartPopwindow(getStartDatePick());
            }
        });

        end_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetSelected();
                showEndPopwindow(getEndDatePick());
            }
        });
        adapter = new FlowPopListViewAdapter(context);
        adapter.setOnCheckStateChangeListener(new FlowPopListViewAdapter.IOnCheckStateChangeListener() {
            @Override
            public void onCheckStateChange(boolean isChecked, String dayTimeNum) {
                Date curDate = new Date(System.currentTimeMillis());
                //获取当前时间
                if ("最近3天".equals(dayTimeNum)) {
                    start_date.setText(DateUtil.dateToString(DateUtil.getDateBefore(curDate, 3)));//前3天
                } else if ("最近7天".equals(dayTimeNum)) {
                    start_date.setText(DateUtil.dateToString(DateUtil.getDateBefore(curDate, 7)));//前7天
                } else if ("最近30天".equals(dayTimeNum)) {
                    start_date.setText(DateUtil.dateToString(DateUtil.getDateBefore(curDate, 30)));//前30天
                }
            }
        });

        mListView.setAdapter(adapter);
        tvReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reset clears only the list selections; the two date texts keep their values.
                resetSelected();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //此处添加确定点击事件
                onConfirmClickListener.onConfirmClick(start_date.getText().toString(), end_date.getText().toString());
                dismiss();
            }
        });
    }

    /**
     * Clears the selected flag on every child of every group, then notifies the adapter so the
     * list redraws; an empty data list only triggers the redraw.
     */
    private void resetSelected() {
        for (FiltrateBean filtrateBean : adapter.getDataList()
                ) {
            for (FiltrateBean.Children children : filtrateBean.getChildren()
                    ) {
                children.setSelected(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @NonNull
    public List<FiltrateBean> getAdapterDataList() {
        return adapter.getDataList();
    }

    @NonNull
    public FlowPopListViewAdapter getAdapter() {
        return adapter;
    }

    /**
     * Receives the two date strings exactly as the fields show them when confirm is tapped.
     */
    public interface OnConfirmClickListener {
        public void onConfirmClick(String startDate, String endDate);
    }

    public void setOnConfirmClickListener(OnConfirmClickListener onConfirmClickListener) {
        this.onConfirmClickListener = onConfirmClickListener;
    }

}
