/*
 * Wheel adapter over the inclusive range minValue..maxValue. Item i shows minValue + i, formatted
 * with format and followed by the label.
 */
package com.fenvario.www.bxhelper.adapters.wheeladapter;

import android.content.Context;

import com.fenvario.www.bxhelper.widgets.wheel.WheelView;

import java.util.Locale;

/**
 * 数字滚轮适配器：条目 i 显示 minValue + i（按 format 格式化）加上标签
 */
public class NumericWheelAdapter implements WheelView.WheelViewAdapter {
    private final int minValue;
    private final int maxValue;
    private final String format;
    private String label = "";

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        this(context, minValue, maxValue, "%d");
    }

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    @Override
    public int getItemsCount() {
        // Both ends are included, so min 1 and max 12 give 12 items.
        return maxValue - minValue + 1;
    }

    @Override
    public String getItemText(int index) {
        // With format "%02d", min 0 and label "h", index 5 yields "05h"; Locale.CHINA fixes how
        // the digits are formatted.
        return String.format(Locale.CHINA, format, minValue + index) + label;
    }
}
