/*
 * Draws one line of per-month order counts from ChartModel.DataBean items on an MPAndroidChart
 * LineChart. initChart fixes the look once. Each new list then goes through notifyDataSetChanged,
 * which sets the label count and zoom, installs an x formatter that shows the item's time string
 * minus its first two characters, and calls setChartData. setChartData plots every non-null item
 * at its list index, either by refilling the first data set or by creating and styling it.
 */
package com.fenvario.www.bxhelper.utils;

import android.graphics.Color;

import com.fenvario.www.bxhelper.model.ChartModel;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public class ChartMonthOrderUtils {
    //初始化图表的属性
    public static void initChart(LineChart chart) {
        // no description text
        chart.getDescription().setEnabled(false);
        chart.setNoDataText("暂无数据");
        chart.setDrawGridBackground(false);

        // 不允许双击放大
        chart.setDoubleTapToZoomEnabled(false);


        // disable the drawing of the right Y-Axis
        chart.getAxisRight().setEnabled(false);

        chart.setDrawBorders(false);

        //不显示图例
        chart.getLegend().setEnabled(false);

        // The negative left offset pulls the plot left, which offsets the width of the outside y
        // labels.
        chart.setExtraLeftOffset(-10);
        XAxis xAxis = chart.getXAxis();
        xAxis.setDrawAxisLine(false);
        xAxis.setDrawGridLines(true);
        xAxis.setDrawLabels(true);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setTextColor(Color.BLACK);
        xAxis.setTextSize(12);
        xAxis.setGridColor(Color.parseColor("#30FFFFFF"));
        // With granularity 1, x labels only land on whole indices, and each of these maps to one
        // list item in the formatter.
        xAxis.setGranularity(1.0f);


        chart.getAxisRight().setDrawGridLines(false);

        //设置Y轴样式
        YAxis axisLeft = chart.getAxisLeft();
        axisLeft.setDrawAxisLine(false);
        axisLeft.setDrawGridLines(true);
        axisLeft.setTextColor(Color.BLACK);
        axisLeft.setTextSize(12);
        axisLeft.enableGridDashedLine(10, 10, 0);
        axisLeft.setLabelCount(7, false);
        // Counts are drawn from a y axis fixed to start at 0.
        axisLeft.setAxisMinimum(0);
        axisLeft.setXOffset(20);
        axisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

    }


    //设置折线图数据

    public static void setChartData(LineChart mChart, List<ChartModel.DataBean> values) {
        ArrayList<Entry> data = new ArrayList<>();
        // Using j as x keeps each point at its list position even when earlier items are null and
        // skipped.
        for (int j = 0; j < values.size(); j++) {
            ChartModel.DataBean dateValues = values.get(j);

            if (dateValues != null) {
                // The y value here is the item's count, not its price.
                Entry entry = new Entry(j, Float.valueOf(dateValues.getCounts()));
                // Attaching the bean lets a highlighted point be mapped back to its item.
                entry.setData(dateValues);
                data.add(entry);
            }
        }
        // When a data set already exists, only its values change and its style is kept. The two
        // notify calls then refresh the data bounds and the chart.
        if (mChart.getData() != null &&
                mChart.getData().getDataSetCount() > 0) {
            LineDataSet set1 = (LineDataSet) mChart
                    .getData().getDataSetByIndex(0);
            set1.setValues(data);

            mChart.getData().notifyDataChanged();
            mChart.notifyDataSetChanged();

        } else {
            LineDataSet set1 = new LineDataSet(data, "");
            set1.setColor(Color.parseColor("#FF954D"));

            //设置每组的颜色

            set1.setDrawFilled(true);
            set1.setFillColor(Color.rgb(255, 149, 77));
            // A fill alpha of 20 out of 255 makes the area under the curve only lightly tinted.
            set1.setFillAlpha(20);


            set1.setMode(LineDataSet.Mode.CUBIC_BEZIER);
            set1.setDrawCircles(false);
            //隐藏节点数值
            set1.setDrawValues(false);
            set1.setHighlightEnabled(true);

            mChart.setData(new LineData(set1));

            mChart.invalidate();

        }

    }

    public static void notifyDataSetChanged(LineChart mChart, final List<ChartModel.DataBean> values) {

        // For more than 6 points, labels are capped at 6 and zoom works on x only. With 6 or
        // fewer, each point is labelled and zoom is off, so 2 points give 2 labels.
        if (values.size() > 6) {
            mChart.setScaleEnabled(true);
            mChart.setScaleXEnabled(true);
            mChart.setScaleYEnabled(false);
            mChart.getXAxis().setLabelCount(6, false);

        } else {
            mChart.getXAxis().setLabelCount(values.size(), false);
            mChart.setScaleEnabled(false);
        }
        // 坐标轴显示实时日期，刷新加载显示
        mChart.getXAxis().setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The cast truncates, and indices outside 0..size-1 or at a null gap get an empty
                // label.
                int index = (int) value;
                if (index < 0 || values.size() <= index || values.get(index) == null) {
                    return "";
                }
                String times = values.get(index).getTimes();
                // The label is the time string without its first two characters. Input shorter
                // than two characters throws StringIndexOutOfBoundsException.
                return times.substring(2, times.length());
            }
        });
        mChart.invalidate();
        // The formatter is in place before the data is set, so the new points are drawn with their
        // matching labels.
        ChartMonthOrderUtils.setChartData(mChart, values);
    }
}
