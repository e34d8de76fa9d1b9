// Stand-in for Android-PickerView's TimePickerView: year/month(/day) wheels in a bottom dialog.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimePickerView extends BasePickerView {
    private static final int START_YEAR = 1900;
    private static final int END_YEAR = 2100;
    private final NumberPicker year;
    private final NumberPicker month;
    private final NumberPicker day;
    private final String dayLabel;

    TimePickerView(Builder b) {
        super(b.context);
        Calendar c = b.date != null ? b.date : Calendar.getInstance();
        year = wheel(b.cyclic);
        month = wheel(b.cyclic);
        day = wheel(b.cyclic);
        dayLabel = b.labels[2];
        range(year, START_YEAR, END_YEAR, b.labels[0], c.get(Calendar.YEAR));
        range(month, 1, 12, b.labels[1], c.get(Calendar.MONTH) + 1);
        range(day, 1, c.getActualMaximum(Calendar.DAY_OF_MONTH), dayLabel, c.get(Calendar.DAY_OF_MONTH));
        NumberPicker.OnValueChangeListener days = (p, o, n) -> range(day, 1,
                picked(1).getActualMaximum(Calendar.DAY_OF_MONTH), dayLabel, day.getValue() + 1);
        year.setOnValueChangedListener(days);
        month.setOnValueChangedListener(days);
        LinearLayout row = new LinearLayout(context);
        row.addView(year, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        row.addView(month, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        if (b.type == Type.YEAR_MONTH_DAY) {
            row.addView(day, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        LinearLayout col = new LinearLayout(context);
        col.setOrientation(LinearLayout.VERTICAL);
        col.addView(bar(b.cancelText, b.cancelColor, b.submitText, b.submitColor, v -> {
            b.listener.onTimeSelect(picked(day.getValue() + 1).getTime(), v);
            dismiss();
        }));
        col.addView(row);
        initDialog(col, b.outSideCancelable, b.bgColor);
    }

    private Calendar picked(int dayOfMonth) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(year.getValue() + START_YEAR, month.getValue(), 1);
        c.set(Calendar.DAY_OF_MONTH, Math.min(dayOfMonth, c.getActualMaximum(Calendar.DAY_OF_MONTH)));
        return c;
    }

    private void range(NumberPicker p, int from, int to, String label, int value) {
        List<String> items = new ArrayList<>();
        for (int i = from; i <= to; i++) {
            items.add(i + label);
        }
        fill(p, items, value - from);
    }

    /**
     * Only two layouts exist here; the library's Type also has hour and minute layouts, which this
     * stub cannot show.
     */
    public enum Type {
        YEAR_MONTH_DAY, YEAR_MONTH
    }

    public interface OnTimeSelectListener {
        void onTimeSelect(Date date, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnTimeSelectListener listener;
        private Type type = Type.YEAR_MONTH_DAY;
        private String submitText = "确定";
        private String cancelText = "取消";
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private int bgColor = Color.WHITE;
        private boolean cyclic;
        private boolean outSideCancelable = true;
        private Calendar date;
        private String[] labels = {"", "", ""};

        public Builder(Context context, OnTimeSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        /**
         * Ignored in this stub, so the wheels keep NumberPicker's default text size, unlike the
         * library.
         */
        public Builder setContentSize(int size) {
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder isCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setSubmitColor(int color) {
            submitColor = color;
            return this;
        }

        public Builder setCancelColor(int color) {
            cancelColor = color;
            return this;
        }

        public Builder setBgColor(int color) {
            bgColor = color;
            return this;
        }

        public Builder setDate(Calendar date) {
            this.date = date;
            return this;
        }

        /**
         * Only the year, month and day labels are kept; the hour, minute and second labels are
         * dropped because this stub has no time wheels.
         */
        public Builder setLabel(String year, String month, String day, String hours, String mins, String seconds) {
            labels = new String[]{year, month, day};
            return this;
        }

        public TimePickerView build() {
            return new TimePickerView(this);
        }
    }
}
