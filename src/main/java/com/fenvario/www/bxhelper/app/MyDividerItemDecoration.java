/*
 * Subclass of the support library DividerItemDecoration that adds no behaviour and only forwards
 * context and orientation.
 */
package com.fenvario.www.bxhelper.app;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * 列表分割线，使用主题的 listDivider
 */
public class MyDividerItemDecoration extends DividerItemDecoration {

    public MyDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
