/*
 * Sets a BottomNavigationView to always label each item and not to shift the selected item
 * sideways, using the support library's public setters.
 */
package com.fenvario.www.bxhelper.utils;

import android.support.design.bottomnavigation.LabelVisibilityMode;
import android.support.design.widget.BottomNavigationView;

public class BottomNavigationViewHelper {

    /**
     * 关闭位移模式：始终显示文字，选中项不平移
     */
    public static void disableShiftMode(BottomNavigationView view) {
        view.setLabelVisibilityMode(LabelVisibilityMode.LABEL_VISIBILITY_LABELED);
        view.setItemHorizontalTranslationEnabled(false);
    }
}
