/*
 * A ListView whose height is measured with an AT_MOST spec of Integer.MAX_VALUE >> 2. ListView
 * then sizes itself to all its rows, so it can sit unscrolled inside a wrap_content parent.
 */
package com.fenvario.www.bxhelper.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容撑开的ListView（用于wrap_content的弹窗中）
 */
public class CustomHeightListView extends ListView {

    public CustomHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the 30 bits that MeasureSpec leaves for size
        // after the mode bits.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
