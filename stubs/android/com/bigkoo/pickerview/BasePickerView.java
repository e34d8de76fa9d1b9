// Stand-in for Android-PickerView's BasePickerView: a bottom dialog of NumberPicker wheels.
package com.bigkoo.pickerview;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.model.IPickerViewData;

import java.util.List;

public class BasePickerView {
    protected final Context context;
    private Dialog dialog;

    /**
     * Always a Dialog here, unlike Android-PickerView, which by default attaches the picker to the
     * activity's decor view and uses a dialog only in its dialog mode.
     */
    BasePickerView(Context context) {
        this.context = context;
    }

    void initDialog(View content, boolean outSideCancelable, int bgColor) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(content);
        dialog.setCanceledOnTouchOutside(outSideCancelable);
        Window w = dialog.getWindow();
        w.setBackgroundDrawable(new ColorDrawable(bgColor));
        w.setGravity(Gravity.BOTTOM);
        w.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    View bar(String cancel, int cancelColor, String submit, int submitColor, View.OnClickListener onSubmit) {
        LinearLayout bar = new LinearLayout(context);
        TextView c = button(cancel, cancelColor, Gravity.START);
        c.setOnClickListener(v -> dismiss());
        TextView s = button(submit, submitColor, Gravity.END);
        s.setOnClickListener(onSubmit);
        bar.addView(c, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(s, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return bar;
    }

    private TextView button(String text, int color, int gravity) {
        TextView t = new TextView(context);
        t.setText(text);
        t.setTextColor(color);
        t.setTextSize(17);
        t.setGravity(gravity);
        t.setPadding(40, 30, 40, 30);
        return t;
    }

    NumberPicker wheel(boolean cyclic) {
        NumberPicker p = new NumberPicker(context);
        p.setWrapSelectorWheel(cyclic);
        p.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        return p;
    }

    static void fill(NumberPicker p, List<?> items, int selected) {
        String[] s = items.isEmpty() ? new String[]{""} : new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            Object o = items.get(i);
            s[i] = o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
        }
        p.setDisplayedValues(null);
        p.setMinValue(0);
        p.setMaxValue(s.length - 1);
        p.setDisplayedValues(s);
        p.setValue(Math.min(selected, s.length - 1));
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
