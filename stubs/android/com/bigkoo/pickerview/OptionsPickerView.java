// Stand-in for Android-PickerView's OptionsPickerView: one wheel, or three linked wheels, in a bottom dialog.
package com.bigkoo.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.CustomListener;

import java.util.Collections;
import java.util.List;

public class OptionsPickerView<T> extends BasePickerView {
    private final OnOptionsSelectListener listener;
    private final int[] selected;
    private final NumberPicker[] wheels = new NumberPicker[3];
    private List<List<T>> options2;
    private List<List<List<T>>> options3;

    OptionsPickerView(Builder b) {
        super(b.context);
        listener = b.listener;
        selected = b.selected;
        LinearLayout row = new LinearLayout(context);
        for (int i = 0; i < 3; i++) {
            wheels[i] = wheel(b.cyclic[i]);
            row.addView(wheels[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        wheels[0].setOnValueChangedListener((p, o, n) -> link(1));
        wheels[1].setOnValueChangedListener((p, o, n) -> link(2));
        View content;
        if (b.layoutRes != 0) {
            content = LayoutInflater.from(context).inflate(b.layoutRes, null);
            ViewGroup box = content.findViewById(context.getResources()
                    .getIdentifier("optionspicker", "id", context.getPackageName()));
            box.addView(row, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            b.customListener.customLayout(content);
        } else {
            LinearLayout col = new LinearLayout(context);
            col.setOrientation(LinearLayout.VERTICAL);
            col.addView(bar(b.cancelText, b.cancelColor, b.submitText, b.submitColor, this::returnData));
            col.addView(row);
            content = col;
        }
        initDialog(content, b.outSideCancelable, Color.WHITE);
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2, List<List<List<T>>> options3) {
        this.options2 = options2;
        this.options3 = options3;
        wheels[1].setVisibility(options2 == null ? View.GONE : View.VISIBLE);
        wheels[2].setVisibility(options3 == null ? View.GONE : View.VISIBLE);
        fill(wheels[0], options1, selected[0]);
        if (options2 != null) {
            fill(wheels[1], at(options2, wheels[0].getValue()), selected[1]);
        }
        if (options3 != null) {
            fill(wheels[2], at(at(options3, wheels[0].getValue()), wheels[1].getValue()), selected[2]);
        }
    }

    private void link(int changed) {
        if (changed == 1 && options2 != null) {
            fill(wheels[1], at(options2, wheels[0].getValue()), 0);
        }
        if (options3 != null) {
            fill(wheels[2], at(at(options3, wheels[0].getValue()), wheels[1].getValue()), 0);
        }
    }

    private static <E> List<E> at(List<List<E>> lists, int i) {
        return i < lists.size() ? lists.get(i) : Collections.<E>emptyList();
    }

    public void returnData(View v) {
        listener.onOptionsSelect(wheels[0].getValue(), wheels[1].getValue(), wheels[2].getValue(), v);
        dismiss();
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int options1, int options2, int options3, View v);
    }

    public static class Builder {
        private final Context context;
        private final OnOptionsSelectListener listener;
        private String submitText = "确定";
        private String cancelText = "取消";
        private int submitColor = 0xFF057DFF;
        private int cancelColor = 0xFF057DFF;
        private boolean[] cyclic = new boolean[3];
        private int[] selected = new int[3];
        private boolean outSideCancelable = true;
        private int layoutRes;
        private CustomListener customListener;

        public Builder(Context context, OnOptionsSelectListener listener) {
            this.context = context;
            this.listener = listener;
        }

        public Builder setSubmitText(String text) {
            submitText = text;
            return this;
        }

        public Builder setCancelText(String text) {
            cancelText = text;
            return this;
        }

        /**
         * Ignored in this stub: the buttons keep the fixed 17sp size set in BasePickerView,
         * whereas the library applies this size to the submit and cancel text.
         */
        public Builder setSubCalSize(int size) {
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

        /**
         * Ignored in this stub, so the wheels keep NumberPicker's default text size, whereas the
         * library sizes the wheel text with this value.
         */
        public Builder setContentTextSize(int size) {
            return this;
        }

        /**
         * Ignored in this stub: whenever options2 or options3 are given, the wheels are always
         * linked, whereas in the library false makes them independent.
         */
        public Builder setLinkage(boolean linkage) {
            return this;
        }

        public Builder setCyclic(boolean c1, boolean c2, boolean c3) {
            cyclic = new boolean[]{c1, c2, c3};
            return this;
        }

        public Builder setSelectOptions(int o1, int o2, int o3) {
            selected = new int[]{o1, o2, o3};
            return this;
        }

        public Builder setOutSideCancelable(boolean cancelable) {
            outSideCancelable = cancelable;
            return this;
        }

        public Builder setLayoutRes(int res, CustomListener listener) {
            layoutRes = res;
            customListener = listener;
            return this;
        }

        public <T> OptionsPickerView<T> build() {
            return new OptionsPickerView<>(this);
        }
    }
}
