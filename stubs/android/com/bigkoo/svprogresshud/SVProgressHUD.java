// Stand-in for SVProgressHUD: a modal dialog with a spinner and the status text.
package com.bigkoo.svprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class SVProgressHUD {
    private final Dialog dialog;
    private final TextView status;

    public SVProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setPadding(60, 40, 60, 40);
        box.addView(new ProgressBar(context));
        status = new TextView(context);
        box.addView(status);
        dialog.setContentView(box);
    }

    public void showWithStatus(String text) {
        status.setText(text);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
