// Stands in for MPAndroidChart's Chart: the chart view base holding its data, marker and texts.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.MarkerView;

public abstract class Chart<T> extends View {
    protected T data;
    protected MarkerView marker;
    protected String noDataText = "No chart data available.";
    protected float extraLeftOffset;
    private final ComponentBase description = new ComponentBase();
    private final ComponentBase legend = new ComponentBase();

    public Chart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        notifyDataSetChanged();
    }

    /** Call after the data changed: drops the highlight and redraws. */
    public abstract void notifyDataSetChanged();

    public void setMarker(MarkerView marker) {
        this.marker = marker;
    }

    public ComponentBase getDescription() {
        return description;
    }

    public ComponentBase getLegend() {
        return legend;
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** In dp, added to the left margin of the plot. */
    public void setExtraLeftOffset(float offset) {
        extraLeftOffset = offset;
    }
}
