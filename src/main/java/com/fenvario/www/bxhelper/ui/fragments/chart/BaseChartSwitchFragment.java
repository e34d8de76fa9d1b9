/*
 * Defers chart date-range changes until the fragment can be seen. onDateSelected always records
 * the range in the fragment's arguments, then either passes it straight to the subclass's
 * dateSelected or marks it pending. checkRetry replays a pending range from onAttach, onStart, on
 * being unhidden, and on becoming the visible page while resumed.
 */
package com.fenvario.www.bxhelper.ui.fragments.chart;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fenvario.www.bxhelper.mvp.BaseFragment;
import com.fenvario.www.bxhelper.ui.activities.LineChartActivity;

/**
 * 处理日期变化的基类
 */
public abstract class BaseChartSwitchFragment extends BaseFragment implements LineChartActivity.IOnDateSelectedListener {

    private static final String EXTRA_RETRY_DATE = "bcsf_retry_date";

    private static final String EXTRA_START_TIME = "bcsf_start_time";
    private static final String EXTRA_END_TIME = "bcsf_end_time";

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Arguments may still be null this early, and checkRetry allows for that.
        checkRetry();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a Bundle, onDateSelected would return early and every selection would be lost.
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            checkRetry();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // A pending range is replayed only when resumed, because this hint can also change while
        // the fragment is not resumed.
        if (isResumed() && isVisibleToUser) {
            checkRetry();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        checkRetry();
    }

    @Override
    public final void onDateSelected(final String startTime, final String endTime) {
        final Bundle arguments = getArguments();
        if (arguments == null) return;
        arguments.putString(EXTRA_START_TIME, startTime);
        arguments.putString(EXTRA_END_TIME, endTime);

        // Example: a range picked while this tab is hidden is stored with the flag true;
        // onHiddenChanged(false) replays it through checkRetry, this branch now runs, and
        // dateSelected fires once.
        if (!isHidden() && getUserVisibleHint()) {
            arguments.putBoolean(EXTRA_RETRY_DATE, false);
            dateSelected(startTime, endTime);
        } else {
            arguments.putBoolean(EXTRA_RETRY_DATE, true);
        }
    }

    protected abstract void dateSelected(String startTime, String endTime);

    private void checkRetry() {
        final Bundle arguments = getArguments();
        if (arguments != null && arguments.getBoolean(EXTRA_RETRY_DATE, false)) {
            // Clearing the flag first is harmless: onDateSelected sets it again if the fragment is
            // still not visible, so the range stays pending. Missing bounds come back as empty
            // strings.
            arguments.putBoolean(EXTRA_RETRY_DATE, false);
            onDateSelected(arguments.getString(EXTRA_START_TIME, ""), arguments.getString(EXTRA_END_TIME, ""));
        }
    }
}
