/*
 * Robolectric tests for the chart screen's day and month line charts of money and order counts,
 * fed by payments recorded on SERVER. openCharts logs in a shop, records four payments and opens
 * the charts from the main screen. The tests then wait for each chart's data, read its y values
 * through points and last, tap the newest point and read the marker's text. Day and month ranges
 * are changed by starting the picker screen, turning its dialog's wheels with pick, and handing
 * the picker's result back to the chart screen with receiveResult.
 */
package com.fenvario.www.bxhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvario.www.bxhelper.ui.activities.LineChartActivity;
import com.fenvario.www.bxhelper.ui.activities.SelectDayActivity;
import com.fenvario.www.bxhelper.ui.activities.SelectMonthActivity;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import static com.fenvario.www.bxhelper.OrderJobsTest.TODAY;
import static com.fenvario.www.bxhelper.OrderJobsTest.text;
import static com.fenvario.www.bxhelper.OrderJobsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Day and month charts of money and order counts. */
public class ChartJobsTest extends AppTest {

    @Test
    public void dayChartsShowServerSums() {
        LineChartActivity charts = openCharts();
        LineChart money = chart(charts, R.id.day_money_line_chart);
        waitFor(() -> points(money).size() == 30);
        // Thirty points end with today, so the 4.00 payment of six days ago sits at index 29 - 6 =
        // 23. Today's last point adds the two undated payments: 3.00 + 2.00 = 5.
        assertEquals(5f, last(money), 0);
        assertEquals(4f, points(money).get(23), 0);
        // The tap lands at the right edge of the chart, by the newest point, so the marker that
        // follows is expected to describe today.
        tapLast(money);
        assertEquals("金额：5.00", marker(money, R.id.tv_marker_y));
        assertEquals(String.format("%02d.%02d", TODAY.getMonthValue(), TODAY.getDayOfMonth()), marker(money, R.id.tv_marker_x));

        charts.findViewById(R.id.recent_seven).performClick();
        // With the last seven days, index 0 is six days ago, the day of the 4.00 payment.
        waitFor(() -> points(money).size() == 7);
        assertEquals(4f, points(money).get(0), 0);

        charts.findViewById(R.id.day_order).performClick();
        LineChart orders = chart(charts, R.id.day_order_line_chart);
        waitFor(() -> points(orders).size() == 7);
        // The order chart counts payments instead of summing them: two today.
        assertEquals(2f, last(orders), 0);
        tapLast(orders);
        assertEquals("订单：2", marker(orders, R.id.tv_marker_y));

        charts.findViewById(R.id.tv_day_more).performClick();
        // The picker is started for a result. The same intent is passed back to receiveResult,
        // which matches the answer to that request.
        Intent ask = shadowOf(charts).getNextStartedActivity();
        SelectDayActivity days = Robolectric.buildActivity(SelectDayActivity.class, ask).setup().get();
        pick(days, R.id.select_day_start, TODAY.minusDays(10));
        pick(days, R.id.select_day_end, TODAY.minusDays(5));
        days.findViewById(R.id.tv_sure_day).performClick();
        shadowOf(charts).receiveResult(ask, Activity.RESULT_OK, shadowOf(days).getResultIntent());
        // Ten to five days ago is six days, both ends included. Index 4 is six days ago, with one
        // order of 4.00.
        waitFor(() -> points(orders).size() == 6);
        assertEquals(1f, points(orders).get(4), 0);
        charts.findViewById(R.id.day_money).performClick();
        waitFor(() -> points(money).size() == 6);
        assertEquals(4f, points(money).get(4), 0);
    }

    @Test
    public void monthChartsShowServerSums() {
        LineChartActivity charts = openCharts();
        LineChart money = chart(charts, R.id.month_money_line_chart);
        // Twelve monthly points end with the current month. Six days ago falls in this month only
        // after the sixth, so the last point is 4 + 3 + 2 = 9 then, and 3 + 2 = 5 otherwise.
        waitFor(() -> points(money).size() == 12);
        assertEquals(TODAY.getDayOfMonth() > 6 ? 9f : 5f, last(money), 0);

        charts.findViewById(R.id.tv_month_more).performClick();
        Intent ask = shadowOf(charts).getNextStartedActivity();
        SelectMonthActivity months = Robolectric.buildActivity(SelectMonthActivity.class, ask).setup().get();
        pick(months, R.id.tv_start_month, TODAY.minusMonths(3));
        pick(months, R.id.tv_end_month, TODAY.minusMonths(1));
        months.findViewById(R.id.tv_sure_month).performClick();
        shadowOf(charts).receiveResult(ask, Activity.RESULT_OK, shadowOf(months).getResultIntent());
        charts.findViewById(R.id.month_order).performClick();
        LineChart orders = chart(charts, R.id.month_order_line_chart);
        // The range is three months ending last month. Last month holds the 7.00 payment on its
        // first day, plus the 4.00 one when six days ago crossed into it, giving 1 or 2 orders.
        waitFor(() -> points(orders).size() == 3);
        assertEquals(TODAY.getDayOfMonth() > 6 ? 1f : 2f, last(orders), 0);
    }

    @Test
    public void rangePickersRefuseTooLongOrReversedRanges() {
        // Built without an intent, the picker starts with no range chosen, so confirming at once
        // is refused.
        SelectDayActivity days = Robolectric.buildActivity(SelectDayActivity.class).setup().get();
        days.findViewById(R.id.tv_sure_day).performClick();
        assertEquals("请选择时间!", ShadowToast.getTextOfLatestToast());
        // Thirty-one days back to today is already over the limit the toast names.
        pick(days, R.id.select_day_start, TODAY.minusDays(31));
        pick(days, R.id.select_day_end, TODAY);
        days.findViewById(R.id.tv_sure_day).performClick();
        assertEquals("目前仅支持开始时间距31天内的查询!", ShadowToast.getTextOfLatestToast());
        // Only the start moves, to tomorrow, so the range is reversed while the end stays today.
        pick(days, R.id.select_day_start, TODAY.plusDays(1));
        days.findViewById(R.id.tv_sure_day).performClick();
        assertEquals("开始时间不能大于结束时间", ShadowToast.getTextOfLatestToast());
        // None of the refused ranges sets a result.
        assertNull(shadowOf(days).getResultIntent());

        SelectMonthActivity months = Robolectric.buildActivity(SelectMonthActivity.class).setup().get();
        pick(months, R.id.tv_start_month, TODAY.minusMonths(12));
        pick(months, R.id.tv_end_month, TODAY);
        months.findViewById(R.id.tv_sure_month).performClick();
        assertEquals("目前仅支持开始时间距12个月内的查询!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(months).getResultIntent());
    }

    /**
     * Payments: 7.00 on the first of last month, 4.00 six days ago, and two with no date, which
     * the charts count as today.
     */
    private static LineChartActivity openCharts() {
        String phone = loggedInShop();
        SERVER.recordPayment(phone, "7.00", TODAY.withDayOfMonth(1).minusMonths(1).toString());
        SERVER.recordPayment(phone, "4.00", TODAY.minusDays(6).toString());
        SERVER.recordPayment(phone, "3.00", null);
        SERVER.recordPayment(phone, "2.00", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The chart entry is waited for before the tap. The tap records the next started activity,
        // whose intent then builds the chart screen.
        waitFor(() -> main.findViewById(R.id.jump_line_chart) != null);
        main.findViewById(R.id.jump_line_chart).performClick();
        return Robolectric.buildActivity(LineChartActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static LineChart chart(Activity a, int id) {
        // Waits until the view exists, since findViewById returns null until then.
        waitFor(() -> a.findViewById(id) != null);
        return a.findViewById(id);
    }

    private static List<Float> points(LineChart chart) {
        List<Float> r = new ArrayList<>();
        // With no data yet this gives an empty list, so waiting on a size works before the chart
        // has loaded. Only the first data set is read.
        LineData data = chart.getData();
        if (data != null) {
            for (Entry e : data.getDataSetByIndex(0).getValues()) {
                r.add(e.getY());
            }
        }
        return r;
    }

    private static float last(LineChart chart) {
        List<Float> p = points(chart);
        // Throws on an empty chart, so each call follows a waitFor on the point count.
        return p.get(p.size() - 1);
    }

    private static void tapLast(LineChart chart) {
        // The touch needs a laid-out chart with a width. A single ACTION_UP one pixel inside the
        // right edge, at mid-height, is sent as the tap.
        waitFor(() -> chart.getWidth() > 0);
        long t = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, chart.getWidth() - 1, chart.getHeight() / 2f, 0));
    }

    private static String marker(LineChart chart, int id) {
        // Reads the chart's field named marker by reflection and casts it to a View. Returns the
        // text of the view with that id inside it, or null if there is none.
        return text((View) ReflectionHelpers.getField(chart, "marker"), id);
    }

    /** Taps a date label, turns the picker's wheels to the date and confirms. */
    private static void pick(Activity a, int label, LocalDate d) {
        a.findViewById(label).performClick();
        // These are the wheel values in the order the pickers are met: years counted from 1900,
        // then the zero-based month and day. For the 5th of March, month is 2 and day is 4.
        int[] values = {d.getYear() - 1900, d.getMonthValue() - 1, d.getDayOfMonth() - 1};
        int i = 0;
        View submit = null;
        // Walks the latest dialog's views in drawing order, giving the number pickers the year,
        // month and day in turn. It keeps the text view labelled 完成 as the button to press.
        for (View v : views(ShadowDialog.getLatestDialog().getWindow().getDecorView())) {
            if (v instanceof NumberPicker) {
                ((NumberPicker) v).setValue(values[i++]);
            } else if (v instanceof TextView && "完成".equals(((TextView) v).getText().toString())) {
                submit = v;
            }
        }
        submit.performClick();
    }
}
