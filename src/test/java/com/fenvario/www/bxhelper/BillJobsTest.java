/*
 * Robolectric tests of the account tab and the screens it opens. Each test registers a fresh shop
 * and seeds the server with recordPayment, using a date or null. bill makes each seeded payment
 * into a bill through getCreateAccount. The test then opens MainActivity and checks totals,
 * paging, reconciliation and the detail screens. Helpers for text, views, scrolling and pulling
 * come from OrderJobsTest. bills reads prices straight from the adapter's data, so list checks
 * count every loaded bill, not only the rows laid out.
 */
package com.fenvario.www.bxhelper;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.fenvario.www.bxhelper.model.AccountModel;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.ui.activities.AccountDetailActivity;
import com.fenvario.www.bxhelper.ui.activities.OrderDetailActivity;
import com.fenvario.www.bxhelper.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.fenvario.www.bxhelper.OrderJobsTest.TODAY;
import static com.fenvario.www.bxhelper.OrderJobsTest.scrollToEnd;
import static com.fenvario.www.bxhelper.OrderJobsTest.text;
import static com.fenvario.www.bxhelper.OrderJobsTest.views;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Bills on the account tab, unreconciled orders, reconciliation and a bill's detail. */
public class BillJobsTest extends AppTest {

    @Test
    public void billsShowOnceHoweverOftenTheTabIsTapped() {
        String phone = loggedInShop();
        for (int i = 1; i <= 11; i++) {
            bill(phone, i + ".00");
        }
        SERVER.recordPayment(phone, "3.00", TODAY.minusDays(1).toString());
        SERVER.recordPayment(phone, "2.00", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = accountTab(main);
        // The first page holds 10 bills, and the 11th loads only after scrolling to the end.
        waitFor(() -> bills(rv).size() == 10);
        // The two open payments give 3.00 + 2.00 = 5.00. The eleven bills give 1 + 2 + … + 11 =
        // 66.00. The overall total is 66.00 + 5.00 = 71.00.
        assertEquals("5.00", text(main, R.id.account_head_wei));
        assertEquals("66.00", text(main, R.id.account_head_yi));
        assertEquals("71.00", text(main, R.id.account_head_all));
        // Adapter position 1 is the first bill, so position 0 is not a bill. The newest bill,
        // 11.00, comes first.
        View first = rv.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("¥ 11.00", text(first, R.id.account_price));
        assertEquals("无", text(first, R.id.account_area));
        assertEquals("待结算", text(first, R.id.account_stat));
        scrollToEnd(rv);
        waitFor(() -> bills(rv).size() == 11);
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) rv.getParent();
        // Tapping the tab twice, leaving it and coming back must each reload to the same 11 bills,
        // never duplicates.
        for (int id : new int[]{R.id.tab_account, R.id.tab_account, R.id.tab_order_manager, R.id.tab_account}) {
            main.findViewById(id).performClick();
            waitFor(() -> !refresh.isRefreshing());
            scrollToEnd(rv);
            waitFor(() -> bills(rv).size() == 11);
        }
        // Newest first, since the bills were made in order from 1.00 to 11.00.
        assertEquals(Arrays.asList("11.00", "10.00", "9.00", "8.00", "7.00", "6.00", "5.00", "4.00", "3.00", "2.00", "1.00"), bills(rv));
        // A refresh the server refuses (an expired session) still stops the spinner.
        SpUtils.putString(main, "token", "expired");
        OrderJobsTest.pull(refresh);
        waitFor(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void unreconciledOrdersShowTheirSpanBeforeTheFirstBill() {
        String phone = loggedInShop();
        SERVER.recordPayment(phone, "3.00", TODAY.minusDays(4).toString());
        SERVER.recordPayment(phone, "2.00", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        accountTab(main);
        // With no bills, the open total 3.00 + 2.00 = 5.00 is also the overall total.
        waitFor(() -> main.findViewById(R.id.account_head_frag) != null && "5.00".equals(text(main, R.id.account_head_wei)));
        assertEquals("5.00", text(main, R.id.account_head_all));
        main.findViewById(R.id.account_head_frag).performClick();
        OrderDetailActivity open = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView rv = open.findViewById(R.id.account_recyclers);
        waitFor(() -> rv.getAdapter().getItemCount() == 4);
        // The span runs from the older payment, four days back, to today.
        assertEquals(TODAY.minusDays(4) + "到" + TODAY, text(open, R.id.account_deatils_head_title));
        View row = rv.findViewHolderForAdapterPosition(2).itemView;
        assertEquals("+ 3.00", text(row, R.id.account_details_body_price));
        // The deduction fits the same 0.6% as the bill detail below: 3.00 × 0.006 = 0.018, shown
        // as 0.02.
        assertEquals("- 0.02", text(row, R.id.account_details_body_price2));
        refreshAfterSessionExpired(open);
    }

    @Test
    public void reconciliationMakesABillOrSaysThereIsNone() {
        String phone = loggedInShop();
        for (int i = 1; i <= 11; i++) {
            bill(phone, i + ".00");
        }
        SERVER.recordPayment(phone, "2.00", null);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = accountTab(main);
        waitFor(() -> bills(rv).size() == 10);
        main.findViewById(R.id.frag_account_btn).performClick();
        // The only open payment has no date, so the reconcile button finds nothing before today to
        // reconcile.
        waitFor(() -> "暂无对账单".equals(ShadowToast.getTextOfLatestToast()));

        SERVER.recordPayment(phone, "3.00", TODAY.minusDays(1).toString());
        SERVER.recordPayment(phone, "1.50", TODAY.minusDays(2).toString());
        main.findViewById(R.id.frag_account_btn).performClick();
        // The dialog counts only the two dated payments, 3.00 + 1.50 = 4.50. The undated 2.00 is
        // left out.
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确认发起今日之前2个未对账共计4.50元订单的对账吗").size() == 1);
        // Neither tap added a page or moved the paging: the second page still comes next.
        assertEquals(10, bills(rv).size());
        scrollToEnd(rv);
        waitFor(() -> bills(rv).size() == 11);
        // Confirming makes one more bill, 4.50, which goes to the top: 11 + 1 = 12.
        textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").get(0).performClick();
        waitFor(() -> bills(rv).size() == 12 && "4.50".equals(bills(rv).get(0)));
        assertEquals("对账已发起", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void billDetailShowsAmountsAndItsOrders() {
        String phone = loggedInShop();
        SERVER.recordPayment(phone, "100.00", TODAY.minusDays(1).toString());
        // bill records 50.00 and reconciles it together with the open 100.00, giving one bill of
        // 150.00.
        bill(phone, "50.00");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rv = accountTab(main);
        waitFor(() -> bills(rv).size() == 1);
        rv.findViewHolderForAdapterPosition(1).itemView.performClick();
        AccountDetailActivity detail = Robolectric.buildActivity(AccountDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        waitFor(() -> "¥ 150.00".equals(text(detail, R.id.account_aprice)));
        // The deduction fits 0.6% of 150.00, which is 0.90, and the payout is 150.00 − 0.90 =
        // 149.10.
        assertEquals("¥ 0.90", text(detail, R.id.account_agmoney));
        assertEquals("¥ 149.10", text(detail, R.id.account_agaymoney));
        assertEquals("待结算", text(detail, R.id.account_astat));
        String time = text(detail, R.id.account_ashowtime);
        // The time field shows the first 16 characters of the full timestamp shown above it.
        assertEquals(time.substring(0, 16), text(detail, R.id.account_atimes));

        detail.findViewById(R.id.account_paydetail).performClick();
        OrderDetailActivity orders = Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView list = orders.findViewById(R.id.account_recyclers);
        // For two orders the adapter holds 4 items, with the orders at positions 1 and 2.
        waitFor(() -> list.getAdapter().getItemCount() == 4);
        assertEquals(time.substring(0, 16), text(orders, R.id.account_deatils_head_title));
        assertEquals("+ 50.00", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.account_details_body_price));
        assertEquals("+ 100.00", text(list.findViewHolderForAdapterPosition(2).itemView, R.id.account_details_body_price));
        refreshAfterSessionExpired(orders);
    }

    /** A refresh answered with -4 (session expired) stops its spinner. */
    private static void refreshAfterSessionExpired(OrderDetailActivity orders) {
        // The server answers any request made with this token with -4.
        SpUtils.putString(MainApplication.mContext, "token", "expired");
        orders.onRefresh();
        // The detail screen finishes itself on that answer.
        waitFor(orders::isFinishing);
        assertFalse(((SwipeRefreshLayout) orders.findViewById(R.id.swipeRefreshLayout)).isRefreshing());
    }

    /** A payment made yesterday, then reconciled into a bill of its own with the other open ones. */
    private static void bill(String phone, String amount) {
        SERVER.recordPayment(phone, amount, TODAY.minusDays(1).toString());
        // Using the stored token, every open payment of the shop is reconciled. blockingFirst
        // waits until the server has made the bill.
        RetrofitHelper.getInstance().getCreateAccount("", SpUtils.getString(MainApplication.mContext, "token", "")).blockingFirst();
    }

    private static RecyclerView accountTab(MainActivity main) {
        main.findViewById(R.id.tab_account).performClick();
        // The recycler exists only once the account fragment's view is added, hence the wait
        // before it is looked up.
        waitFor(() -> main.findViewById(R.id.account_recycler) != null);
        return main.findViewById(R.id.account_recycler);
    }

    private static List<String> bills(RecyclerView rv) {
        List<String> r = new ArrayList<>();
        // getData holds only bills, so every element is cast to ListBean.
        for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) {
            r.add(((AccountModel.DataBean.ListBean) o).getPrice());
        }
        return r;
    }

    private static List<View> textViews(View root, String text) {
        List<View> r = new ArrayList<>();
        for (View v : views(root)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                r.add(v);
            }
        }
        return r;
    }
}
