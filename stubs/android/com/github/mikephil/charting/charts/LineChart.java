// Stands in for MPAndroidChart's LineChart: draws each data set as a line over labelled axes; a tap
// highlights the nearest entry and shows the marker there. The whole x range is always in view (no zoom).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Draws the data sets as lines or cubic curves in a plot area sized from the axis labels, with
 * axes, grid, optional fill, circles and values, and on a tap highlights the entry nearest in x
 * and draws the marker there. prepare() recomputes the axis ranges and the plot rectangle before
 * each draw and each highlight, and toPx and toPy map values into that rectangle.
 */
public class LineChart extends Chart<LineData> {
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint();
    private final RectF content = new RectF();
    private boolean drawGridBackground;
    private boolean drawBorders;
    private float xMin, xMax, yMin, yMax;
    private float touchX;
    private Entry highlighted;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    /**
     * This and the three scale setters below ignore their argument, so the stub never zooms, while
     * the library's chart supports pinch and double-tap zoom by default.
     */
    public void setDoubleTapToZoomEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setScaleXEnabled(boolean enabled) {
    }

    public void setScaleYEnabled(boolean enabled) {
    }

    /** Nothing to scroll: the chart never zooms, so every x is already in view. */
    public void moveViewToX(float x) {
    }

    @Override
    public void notifyDataSetChanged() {
        highlighted = null;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the lifting finger counts, as a tap; the library also highlights while dragging.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            touchX = event.getX();
            performClick();
        }
        return true;
    }

    /** Highlights the entry nearest to the last tap and refreshes the marker with it. */
    @Override
    public boolean performClick() {
        if (data != null) {
            prepare();
            highlighted = null;
            for (int i = 0; i < data.getDataSetCount(); i++) {
                LineDataSet set = data.getDataSetByIndex(i);
                if (!set.isHighlightEnabled()) {
                    continue;
                }
                for (Entry e : set.getValues()) {
                    if (highlighted == null || Math.abs(toPx(e.getX()) - touchX) < Math.abs(toPx(highlighted.getX()) - touchX)) {
                        highlighted = e;
                    }
                }
            }
            if (highlighted != null && marker != null) {
                marker.refreshContent(highlighted, new Highlight());
            }
            invalidate();
        }
        return super.performClick();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            Paint p = text(Color.rgb(247, 189, 51), 12, Paint.Align.CENTER);
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, p);
            return;
        }
        // The chart's description and legend are never drawn in this stub, unlike the library,
        // which draws both when they are enabled.
        prepare();
        if (drawGridBackground) {
            canvas.drawRect(content, paint(Color.rgb(240, 240, 240), 0, Paint.Style.FILL));
        }
        drawXAxis(canvas);
        drawYAxis(canvas, axisLeft, true);
        drawYAxis(canvas, axisRight, false);
        if (drawBorders) {
            canvas.drawRect(content, paint(Color.BLACK, dp(1), Paint.Style.STROKE));
        }
        canvas.save();
        canvas.clipRect(content);
        for (int i = 0; i < data.getDataSetCount(); i++) {
            drawSet(canvas, data.getDataSetByIndex(i));
        }
        canvas.restore();
        if (highlighted != null) {
            float x = toPx(highlighted.getX());
            float y = toPy(highlighted.getY());
            Paint p = paint(Color.rgb(255, 187, 115), dp(1), Paint.Style.STROKE);
            canvas.drawLine(x, content.top, x, content.bottom, p);
            canvas.drawLine(content.left, y, content.right, y, p);
            if (marker != null) {
                marker.draw(canvas, x, y);
            }
        }
    }

    // Axis ranges from the data (10% room above and below unless a minimum is set) and the plot area.
    private void prepare() {
        xMin = data.getXMin();
        xMax = data.getXMax();
        if (xMin == xMax) {
            xMin -= 1;
            xMax += 1;
        }
        float space = (data.getYMax() - data.getYMin()) * .1f;
        // Both y axes share this range, taken from the left axis' minimum only; in the library
        // each axis has its own range and minimum.
        yMin = Float.isNaN(axisLeft.getAxisMinimum()) ? data.getYMin() - space : axisLeft.getAxisMinimum();
        yMax = Math.max(data.getYMax() + space, yMin + 1);
        Paint p = text(xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
        float labels = xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() ? p.descent() - p.ascent() + dp(5) : 0;
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        content.set(dp(15 + extraLeftOffset) + labelWidth(axisLeft), dp(15) + (bottom ? 0 : labels),
                getWidth() - dp(15) - labelWidth(axisRight), getHeight() - dp(15) - (bottom ? labels : 0));
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled() || !axis.isDrawLabelsEnabled() || axis.getPosition() != YAxis.YAxisLabelPosition.OUTSIDE_CHART) {
            return 0;
        }
        String s = axis.getValueFormatter().getFormattedValue(yMax, axis);
        return (s == null ? 0 : text(axis.getTextColor(), axis.getTextSize(), Paint.Align.LEFT).measureText(s)) + dp(axis.getXOffset());
    }

    private void drawXAxis(Canvas canvas) {
        if (!xAxis.isEnabled()) {
            return;
        }
        boolean bottom = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM;
        float edge = bottom ? content.bottom : content.top;
        if (xAxis.isDrawAxisLineEnabled()) {
            canvas.drawLine(content.left, edge, content.right, edge, paint(Color.GRAY, dp(1), Paint.Style.STROKE));
        }
        float step = step(xMax - xMin, xAxis);
        for (long i = (long) Math.ceil(xMin / step); i * step <= xMax; i++) {
            float x = toPx(i * step);
            if (xAxis.isDrawGridLinesEnabled()) {
                canvas.drawLine(x, content.top, x, content.bottom, grid(xAxis));
            }
            Paint p = text(xAxis.getTextColor(), xAxis.getTextSize(), Paint.Align.CENTER);
            label(canvas, xAxis, i * step, x, bottom ? edge + dp(5) - p.ascent() : edge - dp(5) - p.descent(), p);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        float edge = left ? content.left : content.right;
        if (axis.isDrawAxisLineEnabled()) {
            canvas.drawLine(edge, content.top, edge, content.bottom, paint(Color.GRAY, dp(1), Paint.Style.STROKE));
        }
        boolean before = left == (axis.getPosition() == YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        float step = step(yMax - yMin, axis);
        for (long i = (long) Math.ceil(yMin / step); i * step <= yMax; i++) {
            float y = toPy(i * step);
            if (axis.isDrawGridLinesEnabled()) {
                canvas.drawLine(content.left, y, content.right, y, grid(axis));
            }
            Paint p = text(axis.getTextColor(), axis.getTextSize(), before ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float offset = dp(axis.getXOffset());
            label(canvas, axis, i * step, before ? edge - offset : edge + offset, y - (p.ascent() + p.descent()) / 2, p);
        }
    }

    private void label(Canvas canvas, AxisBase axis, float value, float x, float y, Paint p) {
        String s = axis.isDrawLabelsEnabled() ? axis.getValueFormatter().getFormattedValue(value, axis) : null;
        if (s != null) {
            canvas.drawText(s, x, y, p);
        }
    }

    private void drawSet(Canvas canvas, LineDataSet set) {
        List<Entry> entries = set.getValues();
        int n = entries.size();
        if (n == 0) {
            return;
        }
        float[] xs = new float[n];
        float[] ys = new float[n];
        for (int i = 0; i < n; i++) {
            xs[i] = toPx(entries.get(i).getX());
            ys[i] = toPy(entries.get(i).getY());
        }
        Path path = new Path();
        path.moveTo(xs[0], ys[0]);
        for (int i = 1; i < n; i++) {
            if (set.getMode() == LineDataSet.Mode.CUBIC_BEZIER) {
                int a = Math.max(i - 2, 0);
                int b = Math.min(i + 1, n - 1);
                path.cubicTo(xs[i - 1] + (xs[i] - xs[a]) * .2f, ys[i - 1] + (ys[i] - ys[a]) * .2f,
                        xs[i] - (xs[b] - xs[i - 1]) * .2f, ys[i] - (ys[b] - ys[i - 1]) * .2f, xs[i], ys[i]);
            } else {
                path.lineTo(xs[i], ys[i]);
            }
        }
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(path);
            fill.lineTo(xs[n - 1], content.bottom);
            fill.lineTo(xs[0], content.bottom);
            fill.close();
            Paint p = paint(set.getFillColor(), 0, Paint.Style.FILL);
            p.setAlpha(set.getFillAlpha());
            canvas.drawPath(fill, p);
        }
        canvas.drawPath(path, paint(set.getColor(), dp(1), Paint.Style.STROKE));
        for (int i = 0; i < n; i++) {
            if (set.isDrawCirclesEnabled()) {
                canvas.drawCircle(xs[i], ys[i], dp(4), paint(set.getColor(), 0, Paint.Style.FILL));
            }
            if (set.isDrawValuesEnabled()) {
                canvas.drawText(new DecimalFormat("#.##").format(entries.get(i).getY()), xs[i], ys[i] - dp(5),
                        text(Color.BLACK, 9, Paint.Align.CENTER));
            }
        }
    }

    // A round label spacing giving about the axis' label count, never below its granularity.
    private static float step(float range, AxisBase axis) {
        float raw = Math.max(range / axis.getLabelCount(), axis.getGranularity());
        float magnitude = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        float digit = raw / magnitude;
        return (digit > 5 ? 10 : digit > 2 ? 5 : digit > 1 ? 2 : 1) * magnitude;
    }

    private float toPx(float x) {
        return content.left + (x - xMin) / (xMax - xMin) * content.width();
    }

    private float toPy(float y) {
        return content.bottom - (y - yMin) / (yMax - yMin) * content.height();
    }

    private float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    private Paint paint(int color, float width, Paint.Style style) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setStrokeWidth(width);
        paint.setStyle(style);
        return paint;
    }

    private Paint grid(AxisBase axis) {
        Paint p = paint(axis.getGridColor(), dp(1), Paint.Style.STROKE);
        p.setPathEffect(axis.getGridDashPathEffect());
        return p;
    }

    private Paint text(int color, float sizeDp, Paint.Align align) {
        Paint p = paint(color, 0, Paint.Style.FILL);
        p.setTextSize(dp(sizeDp));
        p.setTextAlign(align);
        return p;
    }
}
