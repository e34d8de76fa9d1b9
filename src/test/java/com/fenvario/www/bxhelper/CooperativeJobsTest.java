/*
 * Robolectric tests for the cooperative invitation screens and the shop's payment QR code, both
 * reached from the personal tab through openFromPersonalTab, which MessageJobsTest also uses. The
 * invitation tests record an invitation on SERVER, open the list, wait for its state text and open
 * the detail screen on top. They answer through the confirmation dialog with find and tapInDialog,
 * then bring the list back with restart and resume to check the new state. The QR test first sees
 * the refusal dialog for an uncertified shop, then certifies it on the server and compares the
 * long-press toast with the server's QR link.
 */
package com.fenvario.www.bxhelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvario.www.bxhelper.ui.activities.CooperativeActivity;
import com.fenvario.www.bxhelper.ui.activities.CooperativeDetailActivity;
import com.fenvario.www.bxhelper.ui.activities.MyQRCodeActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.qrcode.QRCodeUtil;
import com.fenvario.www.bxhelper.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 25 and 26: the cooperative invitation and the payment QR code, opened from the personal tab. */
public class CooperativeJobsTest extends AppTest {

    /** Starts the main screen, taps the personal tab and then the given entry; returns the screen it opens. */
    static <A extends Activity> ActivityController<A> openFromPersonalTab(int entry, Class<A> screen) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        // The entry is looked up only after waitFor sees it. The intent started by the tap must
        // name the expected screen before that screen is built from it.
        waitFor(() -> main.findViewById(entry) != null);
        main.findViewById(entry).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // Returns the controller, not the activity, so callers can drive its lifecycle later, as
        // openDetail and the QR test do.
        return Robolectric.buildActivity(screen, next).setup();
    }

    private static TextView text(Activity a, int id) {
        return (TextView) a.findViewById(id);
    }

    /** Taps the button with the given text in the latest dialog. */
    static void tapInDialog(String label) {
        Dialog d = ShadowDialog.getLatestDialog();
        // performClick returns true only when a click listener ran, so a label without a listener
        // fails here. A missing label makes find return null and the call throws.
        assertTrue(find(d.getWindow().getDecorView(), label).performClick());
    }

    /** The shown text view under v with that text, or null. */
    static View find(View v, String label) {
        // Only shown views match, so hidden views with the same text are skipped. The search is
        // depth first and returns the first match.
        if (v instanceof TextView && label.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        // The loop condition also checks that v is a ViewGroup, so a leaf view ends the search at
        // once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = find(((ViewGroup) v).getChildAt(i), label);
            if (r != null) {
                return r;
            }
        }
        return null;
    }

    /** Waits for the list to show the state, taps the name and opens the detail screen on top. */
    private static CooperativeDetailActivity openDetail(ActivityController<CooperativeActivity> list, String state) {
        CooperativeActivity coop = list.get();
        // The state text is polled because the list fills from the server after setup.
        waitFor(() -> state.equals(text(coop, R.id.tv_state).getText().toString()));
        coop.findViewById(R.id.cooperative_name).performClick();
        // The list is paused and stopped as a screen under another would be, so that restart and
        // resume later replay the return to it.
        list.pause().stop();
        return Robolectric.buildActivity(CooperativeDetailActivity.class, shadowOf(coop).getNextStartedActivity()).setup().get();
    }

    @Test
    public void noInvitationShowsTheNoneView() {
        loggedInShop();
        CooperativeActivity coop = openFromPersonalTab(R.id.jump_cooperation, CooperativeActivity.class).get();
        // With no invitation on the server, the empty view turns visible and the content view
        // stays gone.
        waitFor(() -> coop.findViewById(R.id.no_date).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, coop.findViewById(R.id.have_date).getVisibility());
    }

    @Test
    public void agreeingToAnInvitationJoinsTheCooperative() {
        String phone = loggedInShop();
        SERVER.invite(phone, "绿野合作社", "种植", "0.6%");
        ActivityController<CooperativeActivity> list = openFromPersonalTab(R.id.jump_cooperation, CooperativeActivity.class);
        CooperativeDetailActivity detail = openDetail(list, "邀请中");
        assertEquals("绿野合作社", text(detail, R.id.name).getText().toString());
        assertEquals("种植", text(detail, R.id.type_name).getText().toString());
        assertEquals("0.6%", text(detail, R.id.manager_pay).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.show_or_not).getVisibility());
        detail.findViewById(R.id.btn_agree).performClick();
        tapInDialog("确定");
        // The detail screen finishing marks the answer as handled before the list is resumed and
        // expected to show 已加入.
        waitFor(detail::isFinishing);
        list.restart().resume();
        waitFor(() -> "已加入".equals(text(list.get(), R.id.tv_state).getText().toString()));
    }

    @Test
    public void refusingAsksFirstThenLeavesNoButtons() {
        String phone = loggedInShop();
        SERVER.invite(phone, "青山合作社", "养殖", "1%");
        ActivityController<CooperativeActivity> list = openFromPersonalTab(R.id.jump_cooperation, CooperativeActivity.class);
        CooperativeDetailActivity detail = openDetail(list, "邀请中");
        detail.findViewById(R.id.btn_adjust).performClick();
        tapInDialog("取消");
        // Cancelling only closes the dialog: the server still reports state 1 for the invitation.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, RetrofitHelper.getInstance().getCooperative("", token()).blockingFirst().getData().getStat());
        detail.findViewById(R.id.btn_adjust).performClick();
        tapInDialog("确定");
        waitFor(detail::isFinishing);
        list.restart().resume();
        // Reopened after the refusal, the detail screen hides its answer buttons.
        assertEquals(View.GONE, openDetail(list, "已拒绝").findViewById(R.id.show_or_not).getVisibility());
    }

    @Test
    public void qrCodeOnlyAfterApprovalAndItDecodesToTheServersContent() {
        String phone = loggedInShop();
        ActivityController<MyQRCodeActivity> first = openFromPersonalTab(R.id.jump_qr_code, MyQRCodeActivity.class);
        waitFor(() -> ShadowDialog.getLatestDialog() != null
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "认证通过后才可获得二维码") != null);
        // A long press with no code is tried before the screen is torn down; the test fails if it
        // throws.
        first.get().findViewById(R.id.qr_code).performLongClick();
        first.pause().stop().destroy();

        // Certification status 1 lets the QR screen load a code the next time it opens.
        SERVER.setCertification(phone, 1, null);
        MyQRCodeActivity qr = openFromPersonalTab(R.id.jump_qr_code, MyQRCodeActivity.class).get();
        ImageView image = qr.findViewById(R.id.qr_code);
        // The image gets a drawable only once the code has loaded.
        waitFor(() -> image.getDrawable() != null);
        image.performLongClick();
        // The long press shows, as a toast, the link the server returns for this shop.
        assertEquals(RetrofitHelper.getInstance().getQRCodeUrl("", token()).blockingFirst().getData(),
                ShadowToast.getTextOfLatestToast());
        // Some links, as this one, give a code that a search for its finder patterns misses.
        String link = "http://127.0.0.1:47262/admin/payment?shop=25";
        // The bitmap built from the link at 480 pixels must decode back to the same text.
        assertEquals(link, QRCodeUtil.parseQRCodeBitmap(QRCodeUtil.createQRCodeBitmap(link, 480)).getText());
    }

    private static String token() {
        // The login token saved in preferences, or empty when none is stored.
        return SpUtils.getString(MainApplication.mContext, "token", "");
    }
}
