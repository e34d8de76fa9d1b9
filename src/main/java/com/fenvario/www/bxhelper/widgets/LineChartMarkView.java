/*
 * An MPAndroidChart marker inflated from the given layout. On each highlight, refreshContent
 * writes the entry's x through the axis formatter, and writes its y as a prefix plus DecimalFormat
 * text. getOffset places the marker above the point.
 */
package com.fenvario.www.bxhelper.widgets;

import android.content.Context;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;

/**
 * 折线图点击某点时显示的标记：x轴标签和带前缀的y值
 */
public class LineChartMarkView extends MarkerView {
    private final TextView tvX;
    private final TextView tvY;
    private final IAxisValueFormatter xAxisValueFormatter;
    private final DecimalFormat format;
    /**
     * Empty by default, so y shows with no prefix until setYText is called.
     */
    private String yText = "";

    public LineChartMarkView(Context context, IAxisValueFormatter xAxisValueFormatter, int layoutResource, String decimalPattern) {
        super(context, layoutResource);
        this.xAxisValueFormatter = xAxisValueFormatter;
        this.format = new DecimalFormat(decimalPattern);
        tvX = findViewById(R.id.tv_marker_x);
        tvY = findViewById(R.id.tv_marker_y);
    }

    public void setYText(String yText) {
        this.yText = yText;
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {
        // Passes null as the axis, so the formatter must not depend on it.
        tvX.setText(xAxisValueFormatter.getFormattedValue(e.getX(), null));
        // For example, prefix "Total: ", pattern "0.00" and y 3.5 give "Total: 3.50".
        tvY.setText(yText + format.format(e.getY()));
        // The super call comes after the texts are set, so the marker is measured with the new
        // text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Offsetting by minus half the width and minus the full height puts the marker's bottom
        // centre on the point.
        return new MPPointF(-(getWidth() / 2f), -getHeight());
    }
}
