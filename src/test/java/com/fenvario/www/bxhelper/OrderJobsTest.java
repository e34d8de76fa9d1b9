/*
 * Robolectric tests for the order tab of the main screen, the order search screen with its date
 * range and preset popup, the per-day list and a single day's income detail. Each test records
 * payments on SERVER at fixed offsets from TODAY, opens the screen and waits for totals and list
 * rows. It then compares them with sums worked out from those payments. The static helpers for
 * text, view trees, prices, scrolling and refreshing are shared with ChartJobsTest, as is TODAY.
 */
package com.fenvario.www.bxhelper;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenvario.www.bxhelper.model.OrderListModel;
import com.fenvario.www.bxhelper.ui.activities.IncomeDetailActivity;
import com.fenvario.www.bxhelper.ui.activities.SelectActivity;
import com.fenvario.www.bxhelper.widgets.wheel.WheelView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Order tab, order search by range or preset, and the day list. */
public class OrderJobsTest extends AppTest {
    /**
     * Read once when the class is loaded; the day offsets here and in ChartJobsTest count from it.
     */
    static final LocalDate TODAY = LocalDate.now();

    @Test
    public void orderTabShowsTodayPagesAndRefreshes() {
        String phone = loggedInShop();
        // Yesterday's 50.00 stays out of today's total. The twelve payments of today add up to 1 +
        // 2 + ... + 12 = 78.
        SERVER.recordPayment(phone, "50.00", TODAY.minusDays(1).toString());
        for (int i = 1; i <= 12; i++) {
            SERVER.recordPayment(phone, i + ".00", null);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> "共计 12 笔".equals(text(main, R.id.all_num)));
        assertEquals("78.00", text(main, R.id.all_get_money));
        RecyclerView rv = main.findViewById(R.id.order_recycler);
        // The first page holds 10 rows, newest first. The first data row, 12.00, sits at adapter
        // position 1.
        waitFor(() -> prices(rv).size() == 10);
        assertEquals("12.00", text(rv.findViewHolderForAdapterPosition(1).itemView, R.id.order_price));
        scrollToEnd(rv);
        waitFor(() -> prices(rv).size() == 12);
        // Two more scrolls after the last page must neither add nor repeat rows.
        scrollToEnd(rv);
        scrollToEnd(rv);
        assertEquals(Arrays.asList("12.00", "11.00", "10.00", "9.00", "8.00", "7.00", "6.00", "5.00", "4.00", "3.00", "2.00", "1.00"), prices(rv));

        SERVER.recordPayment(phone, "20.00", null);
        rv.scrollToPosition(0);
        // Scrolled back to the top, the refresh reloads from page one. That gives 13 orders and 78
        // + 20 = 98, with only 10 rows again and the new 20.00 first.
        pull(main.findViewById(R.id.order_refresh));
        waitFor(() -> "共计 13 笔".equals(text(main, R.id.all_num)));
        waitFor(() -> prices(rv).size() == 10 && "20.00".equals(prices(rv).get(0)));
        assertEquals("98.00", text(main, R.id.all_get_money));
    }

    @Test
    public void findOrdersByTypedDatesButNotAReversedRange() {
        String phone = loggedInShop();
        SERVER.recordPayment(phone, "1.00", TODAY.minusDays(3).toString());
        SERVER.recordPayment(phone, "2.50", TODAY.minusDays(2).toString());
        SERVER.recordPayment(phone, "4.00", TODAY.minusDays(1).toString());
        SelectActivity select = openSelect();
        View pop = latestPopup().getContentView();
        pop.findViewById(R.id.start_date).performClick();
        // The start date picker opens as a new popup, so it is found through latestPopup while pop
        // stays the range popup.
        pickDate(latestPopup().getContentView(), TODAY.minusDays(2));
        pickDateEnd(pop, TODAY.minusDays(1));
        pop.findViewById(R.id.tv_confirm).performClick();
        // Two days ago and yesterday hold 2.50 and 4.00, giving 2 orders and 6.50; three days ago
        // falls outside.
        waitFor(() -> "共计 2 笔".equals(text(select, R.id.all_num)));
        assertEquals(TODAY.minusDays(2) + " 到 " + TODAY.minusDays(1), text(select, R.id.tv_title_date));
        assertEquals("6.50", text(select, R.id.all_get_money));
        RecyclerView rv = select.findViewById(R.id.select_recycler);
        waitFor(() -> prices(rv).equals(Arrays.asList("4.00", "2.50")));

        select.findViewById(R.id.show_pop).performClick();
        pop.findViewById(R.id.start_date).performClick();
        // Only the start moves, to today, while the end is still yesterday from before, so the
        // range is reversed.
        pickDate(latestPopup().getContentView(), TODAY);
        pop.findViewById(R.id.tv_confirm).performClick();
        assertEquals("起始时间不能大于结束时间，请重新选择", ShadowToast.getTextOfLatestToast());
        // A waitFor whose condition already holds runs before the total is read again; the total
        // must still be 6.50.
        waitFor(() -> true);
        assertEquals("6.50", text(select, R.id.all_get_money));
    }

    @Test
    public void presetAndDayListOpenOneDay() {
        String phone = loggedInShop();
        SERVER.recordPayment(phone, "9.00", TODAY.minusDays(8).toString());
        SERVER.recordPayment(phone, "3.00", TODAY.minusDays(7).toString());
        SERVER.recordPayment(phone, "1.25", TODAY.minusDays(1).toString());
        SERVER.recordPayment(phone, "2.00", TODAY.minusDays(1) + " 08:00:00");
        SelectActivity select = openSelect();
        View pop = latestPopup().getContentView();
        ViewGroup list = pop.findViewById(R.id.listview);
        // The first row of the preset list holds its tags in its second child; the second tag is
        // 最近7天.
        ViewGroup tags = (ViewGroup) ((ViewGroup) list.getChildAt(0)).getChildAt(1);
        assertEquals("最近7天", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        assertEquals(TODAY.minusDays(7).toString(), text(pop, R.id.start_date));
        pop.findViewById(R.id.tv_confirm).performClick();
        // Seven days ago to today takes 3.00, 1.25 and 2.00, giving 3 orders and 6.25. The 9.00
        // from eight days ago is left out.
        waitFor(() -> "共计 3 笔".equals(text(select, R.id.all_num)));
        assertEquals(TODAY.minusDays(7) + " 到 " + TODAY, text(select, R.id.tv_title_date));
        assertEquals("6.25", text(select, R.id.all_get_money));

        select.findViewById(R.id.ding).performClick();
        RecyclerView rv = select.findViewById(R.id.select_recycler);
        // The day list has two days: yesterday and seven days ago.
        waitFor(() -> ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData().size() == 2);
        waitFor(() -> rv.findViewHolderForAdapterPosition(1) != null);
        // Adapter position 1 is yesterday, with 2 orders and 1.25 + 2.00 = 3.25. Position 2 is
        // seven days ago, with 3.00.
        View day = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(TODAY.minusDays(1).toString(), text(day, R.id.tv_day));
        assertEquals("2", text(day, R.id.order_day_count));
        assertEquals("3.25", text(day, R.id.order_day_price));
        assertEquals("3.00", text(rv.findViewHolderForAdapterPosition(2).itemView, R.id.order_day_price));
        // Opening a day starts the income detail screen, which lists that day's two orders and
        // their total.
        day.performClick();
        Intent next = shadowOf(select).getNextStartedActivity();
        IncomeDetailActivity income = Robolectric.buildActivity(IncomeDetailActivity.class, next).setup().get();
        RecyclerView orders = income.findViewById(R.id.order_recycler);
        waitFor(() -> prices(orders).equals(Arrays.asList("1.25", "2.00")));
        assertEquals(TODAY.minusDays(1).toString(), text(income, R.id.tv_title_date));
        assertEquals("3.25", text(income, R.id.all_get_money));
        assertEquals("共计2笔", text(income, R.id.all_num));
    }

    private static SelectActivity openSelect() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> main.findViewById(R.id.jump_select) != null);
        main.findViewById(R.id.jump_select).performClick();
        SelectActivity select = Robolectric.buildActivity(SelectActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The search screen opens its range popup by itself, and the popup is waited for before a
        // test reaches into it.
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        return select;
    }

    private static PopupWindow latestPopup() {
        // The popup window that Robolectric recorded as shown last in the app.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void pickDateEnd(View pop, LocalDate d) {
        pop.findViewById(R.id.end_date).performClick();
        // The end date picker is a popup of its own, so it is looked up again after the tap.
        pickDate(latestPopup().getContentView(), d);
    }

    /** Turns the wheels of a date picker to the date (the month wheel by way of the next month) and confirms. */
    private static void pickDate(View picker, LocalDate d) {
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(d.getYear() - 1950);
        // The year index counts from 1950.
        WheelView month = picker.findViewById(R.id.month);
        // month % 12 is the index of the following month (December gives 0), so the second call
        // always moves the wheel to a different item than the first.
        month.setCurrentItem(d.getMonthValue() % 12);
        month.setCurrentItem(d.getMonthValue() - 1);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(d.getDayOfMonth() - 1);
        // The day index is zero-based, and set confirms the chosen date.
        picker.findViewById(R.id.set).performClick();
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View root, int id) {
        View v = root.findViewById(id);
        // A missing view gives null instead of an exception, so a waitFor on equals can poll
        // before the view exists.
        return v == null ? null : ((TextView) v).getText().toString();
    }

    /** The view and all views below it, in drawing order. */
    static List<View> views(View v) {
        // Pre-order: the root first, then each child's subtree in child order.
        List<View> r = new ArrayList<>(Arrays.asList(v));
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            r.addAll(views(((ViewGroup) v).getChildAt(i)));
        }
        return r;
    }

    static List<String> prices(RecyclerView rv) {
        List<String> r = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            // Reads the adapter's data, not the views, so rows out of view count; each item must
            // be an order list result.
            r.add(((OrderListModel.DataBean.ResultBean) o).getPrice());
        }
        return r;
    }

    /** Scrolls the list to its last row, which brings the load-more footer into view. */
    static void scrollToEnd(RecyclerView rv) {
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        waitFor(() -> true);
    }

    /**
     * Calls the layout's refresh listener, read by reflection from its mListener field, with no
     * drag gesture; the refreshing indicator is not set.
     */
    static void pull(SwipeRefreshLayout srl) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
    }
}
