/*
 * Builds an iOS-style bottom menu in code. builder creates the container, the cancel row and the
 * bottom-anchored Dialog. addSheetItem appends rows above cancel, and show displays the menu.
 * builder must run before setCancelable, addSheetItem or show, since they use the dialog and
 * sheetItems it creates.
 */
package com.fenvario.www.bxhelper.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;

/**
 * iOS风格的底部选项菜单，点击选项或“取消”后关闭。
 */
public class ActionSheetDialog {
    private final Context context;
    /**
     * Null until builder runs.
     */
    private Dialog dialog;
    private LinearLayout sheetItems;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    public ActionSheetDialog builder() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The grey root background shows through the gaps between white rows and serves as
        // separators.
        root.setBackgroundColor(Color.LTGRAY);
        sheetItems = new LinearLayout(context);
        sheetItems.setOrientation(LinearLayout.VERTICAL);
        root.addView(sheetItems);
        TextView cancel = item("取消", Color.BLACK);
        // Cancel only dismisses the dialog; no listener is told.
        cancel.setOnClickListener(v -> dialog.dismiss());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An 8 dp gap above cancel, converted to pixels using the display density.
        lp.topMargin = (int) (8 * context.getResources().getDisplayMetrics().density);
        root.addView(cancel, lp);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(root);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    private TextView item(String text, int color) {
        // Density is truncated to int, so on a 1.5 screen the padding is 14 px instead of 21 px.
        int dp = (int) context.getResources().getDisplayMetrics().density;
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setTextColor(color);
        tv.setTextSize(18);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 14 * dp, 0, 14 * dp);
        tv.setBackgroundColor(Color.WHITE);
        return tv;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        // Applies the same flag to taps outside the dialog as to Back.
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // which is 1-based and fixed when the row is added, so the third item added reports 3.
        final int which = sheetItems.getChildCount() + 1;
        TextView tv = item(text, color.color);
        tv.setOnClickListener(v -> {
            // The listener runs before the dialog is dismissed.
            listener.onClick(which);
            dialog.dismiss();
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The first row has no gap. Each later row gets a 1 px gap, which reveals the grey
        // background as a divider.
        lp.topMargin = which > 1 ? 1 : 0;
        sheetItems.addView(tv, lp);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public enum SheetItemColor {
        BlueT(0xFF037BFF);

        private final int color;

        SheetItemColor(int color) {
            this.color = color;
        }
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
