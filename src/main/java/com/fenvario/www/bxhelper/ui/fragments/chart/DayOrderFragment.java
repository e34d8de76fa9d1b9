/*
 * Loads a device's daily order counts and draws them on a line chart, reloading whenever the base
 * class delivers a selected date range. initView reads the device id and token from SpUtils and
 * prepares the chart, so it must run before initData or dateSelected, which both hand those values
 * to addData. addData fetches on an IO thread, renders on the main thread, scrolls to the newest
 * point and attaches a marker that shows the count.
 */
package com.fenvario.www.bxhelper.ui.fragments.chart;

import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.ChartModel;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.ChartDayOrderUtils;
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

public class DayOrderFragment extends BaseChartSwitchFragment {
    private String deviceID;
    private String token;

    private LineChart day_order_line_chart;

    @Override
    protected void initView(View view) {
        // Empty strings are used when nothing is saved, and they are sent with the request
        // unchanged.
        deviceID = SpUtils.getString(getActivity(), "ali_deviceId", "");
        token = SpUtils.getString(getActivity(), "token", "");
        day_order_line_chart = view.findViewById(R.id.day_order_line_chart);
        ChartDayOrderUtils.initChart(day_order_line_chart);
    }

    @Override
    protected void initData() {
        // The first load has no range yet, so both bounds go out as empty strings.
        addData(deviceID, token, "", "");
    }

    /**
     * A fresh marker is built after each successful load and replaces the previous one. It gets
     * the x axis formatter and the pattern "0", because order counts are whole numbers.
     */
    public void setMarkerView(LineChart chart, XAxis xAxis) {
        LineChartMarkView markView = new LineChartMarkView(getActivity(), xAxis.getValueFormatter(), R.layout.layout_markview2, "0");
        markView.setYText("订单：");
        markView.setChartView(chart);
        chart.setMarker(markView);
        chart.invalidate();
    }

    // 添加数据
    private void addData(String deviceID, String token, String startTime, String endTime) {
        final List<Entry> values = new ArrayList<>();

        // bindToLifecycle ties the subscription to the fragment's lifecycle, so results are not
        // delivered to a fragment that has gone away.
        RetrofitHelper.getInstance().getChartData(deviceID, token, startTime, endTime)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChartModel>() {
                    @Override
                    public void accept(ChartModel chartModel) throws Exception {
                        // A null or empty list leaves the chart as it was.
                        if (chartModel.getData() != null && chartModel.getData().size() > 0) {
                            for (int i = 0; i < chartModel.getData().size(); i++) {
                                // Each entry's x is its list index and its y is that day's count.
                                // Each entry also carries the whole list.
                                Float f = Float.valueOf(chartModel.getData().get(i).getCounts());
                                Entry entry = new Entry(i, f);
                                entry.setData(chartModel.getData());
                                values.add(entry);
                            }
                            // The chart is filled from the raw list here. The entries supply only
                            // the count used for scrolling.
                            ChartDayOrderUtils.notifyDataSetChanged(day_order_line_chart, chartModel.getData());
                            // Scrolls to the last index: for example, 30 days of data moves the
                            // view to x = 29.
                            day_order_line_chart.moveViewToX(values.size() - 1);
                            setMarkerView(day_order_line_chart, day_order_line_chart.getXAxis());
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a parse failure that carries a ResultBean shows the server's
                        // message; any other error is ignored without notice.
                        if (throwable instanceof MyParseException) {
                            ResultBean resultBean = ((MyParseException) throwable).getResultBean();
                            if (resultBean != null) {
                                Toast.makeText(getActivity(), resultBean.getMsg(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });

    }

    @Override
    protected void dateSelected(String startTime, String endTime) {
        Log.e("DayMoneyFragment1", "dateSelected: " + startTime + "::::" + endTime);
        addData(deviceID, token, startTime, endTime);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_day_order;
    }
}
