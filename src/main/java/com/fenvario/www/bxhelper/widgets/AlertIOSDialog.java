/*
 * Builds an iOS-style alert in code. builder creates a hidden title, a hidden message and two
 * hidden buttons in a rounded white card, inside a Dialog 80% of screen width wide. Each setter
 * fills one view and makes it visible. builder must be called before any setter, show or dismiss.
 * Views never set stay GONE, so an alert without setNegativeButton shows only the positive button,
 * filling the row.
 */
package com.fenvario.www.bxhelper.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvario.www.bxhelper.R;

/**
 * iOS风格的提示框：标题、内容、取消/确定按钮。确定按钮不会自动关闭，由调用者 dismiss()。
 */
public class AlertIOSDialog {
    private final Context context;
    /**
     * Null until builder runs.
     */
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private TextView btn_neg;
    private TextView btn_pos;

    public AlertIOSDialog(Context context) {
        this.context = context;
    }

    public AlertIOSDialog builder() {
        // Density is truncated to int, so on a 2.75 screen every dp value is multiplied by 2.
        int dp = (int) context.getResources().getDisplayMetrics().density;
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(10 * dp);
        root.setBackground(bg);

        txt_title = text(Color.BLACK, 18);
        txt_title.setTypeface(Typeface.DEFAULT_BOLD);
        txt_title.setPadding(15 * dp, 15 * dp, 15 * dp, 0);
        txt_msg = text(Color.DKGRAY, 16);
        txt_msg.setPadding(15 * dp, 10 * dp, 15 * dp, 15 * dp);
        root.addView(txt_title);
        root.addView(txt_msg);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setBackgroundColor(Color.LTGRAY);
        // A 1 px top padding on the grey row leaves a grey line above the buttons.
        buttons.setPadding(0, 1, 0, 0);
        btn_neg = text(Color.DKGRAY, 17);
        btn_pos = text(0xFF037BFF, 17);
        for (TextView b : new TextView[]{btn_neg, btn_pos}) {
            b.setPadding(0, 12 * dp, 0, 12 * dp);
            b.setBackgroundColor(Color.WHITE);
            // Zero width with weight 1 splits the row equally among the visible buttons.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            // A 1 px left margin on the positive button shows grey as a divider between the two
            // buttons.
            lp.leftMargin = b == btn_pos ? 1 : 0;
            buttons.addView(b, lp);
        }
        root.addView(buttons);

        dialog = new Dialog(context, R.style.AlertDialogStyle);
        // The content is 80% of the screen width in pixels, for example 864 px on a 1080 px
        // screen.
        dialog.setContentView(root, new ViewGroup.LayoutParams(
                (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    private TextView text(int color, int sp) {
        TextView tv = new TextView(context);
        tv.setTextColor(color);
        tv.setTextSize(sp);
        tv.setGravity(Gravity.CENTER);
        // Every view starts GONE, and only the matching setter reveals it.
        tv.setVisibility(View.GONE);
        return tv;
    }

    public AlertIOSDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertIOSDialog setMsg(String msg) {
        txt_msg.setText(msg);
        txt_msg.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertIOSDialog setCancelable(boolean cancel) {
        // Unlike ActionSheetDialog.setCancelable, this does not set outside-touch cancelling
        // separately.
        dialog.setCancelable(cancel);
        return this;
    }

    public AlertIOSDialog setPositiveButton(String text, View.OnClickListener listener) {
        btn_pos.setText(text);
        btn_pos.setVisibility(View.VISIBLE);
        // The listener replaces any earlier one, and the dialog stays open after a click; the
        // listener must call dismiss itself.
        btn_pos.setOnClickListener(listener);
        return this;
    }

    public AlertIOSDialog setNegativeButton(String text, View.OnClickListener listener) {
        btn_neg.setText(text);
        btn_neg.setVisibility(View.VISIBLE);
        btn_neg.setOnClickListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        // The isShowing check makes repeated dismiss calls harmless.
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
