/*
 * Shows a line chart of order counts per month for the device and token stored in preferences. It
 * uses the same month endpoint as the money chart but plots each item's count instead of its
 * price. initView reads the stored values and sets up the chart. initData loads with empty dates,
 * and dateSelected reloads with a picked range. addData fetches on an IO thread, bound to the
 * lifecycle, and on the main thread fills the chart through ChartMonthOrderUtils, scrolls to the
 * end and attaches the marker.
 */
package com.fenvario.www.bxhelper.ui.fragments.chart;

import android.view.View;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.ChartModel;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.ChartMonthOrderUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.widgets.LineChartMarkView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import retrofit2.converter.gson.MyParseException;
import retrofit2.converter.gson.ResultBean;

public class MonthOrderFragment extends BaseChartSwitchFragment {

    /**
     * Set up once in initView and refilled on each successful load.
     */
    private LineChart month_order_line_chart;
    /**
     * Read from preferences in initView, with an empty string when unset, then passed to every
     * request.
     */
    private String deviceID;
    private String token;

    public MonthOrderFragment() {
        // Required empty public constructor
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_month_order;
    }

    @Override
    protected void initView(View view) {

        deviceID = SpUtils.getString(getActivity(), "ali_deviceId", "");
        token = SpUtils.getString(getActivity(), "token", "");
        month_order_line_chart = view.findViewById(R.id.month_order_line_chart);
        ChartMonthOrderUtils.initChart(month_order_line_chart);
    }

    @Override
    protected void initData() {
        // Empty dates leave the default range to the server.
        addData(deviceID, token, "", "");
    }

    private void addData(String deviceID, String token, String startDate, String endDate) {
        List<Entry> entries = new ArrayList<>();
        RetrofitHelper.getInstance().getChartDataMonth(deviceID, token, startDate, endDate).compose
                (bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ChartModel>() {

            @Override
            public void accept(ChartModel chartModel) throws Exception {
                // A null or empty list changes nothing, so the chart keeps its last result.
                if (chartModel.getData() != null && chartModel.getData().size() > 0) {
                    for (int i = 0; i < chartModel.getData().size(); i++) {
                        // x is the item's index and y is its count. Each entry also holds the
                        // whole list as its data.
                        Float val = Float.valueOf(chartModel.getData().get(i).getCounts());
                        Entry entry = new Entry(i, val);
                        entry.setData(chartModel.getData());
                        entries.add(entry);
                    }
                    ChartMonthOrderUtils.notifyDataSetChanged(month_order_line_chart, chartModel
                            .getData());
                    // With n points the viewport's left edge goes to x = n-1, so 6 months move it
                    // to 5 and the last month shows.
                    month_order_line_chart.moveViewToX(entries.size() - 1);
                    setMarkerView(month_order_line_chart, month_order_line_chart.getXAxis());
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Messages are shown only for parse errors that carry a result bean; other errors
                // pass without a message.
                if (throwable instanceof MyParseException) {
                    ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                    if (resultBean != null) {
                        Toast.makeText(getActivity(), resultBean.getMsg(), Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });
    }

    /**
     * Makes a fresh marker after each load, with the x-axis formatter for the x label and the "0"
     * pattern, since counts are whole numbers.
     */
    public void setMarkerView(LineChart lineChart, XAxis xAxis) {
        LineChartMarkView mv = new LineChartMarkView(getActivity(), xAxis.getValueFormatter(), R
                .layout
                .layout_markview2, "0");
        // Label shown before the count.
        mv.setYText("订单：");
        mv.setChartView(lineChart); // For bounds control
        lineChart.setMarker(mv); // Set the marker to the chart
        lineChart.invalidate();
    }

    @Override
    protected void dateSelected(String startTime, String endTime) {
        // Re-queries the same endpoint with the picked range; the result replaces the current
        // chart data.
        addData(deviceID, token, startTime, endTime);
    }
}
