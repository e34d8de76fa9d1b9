/*
 * Robolectric tests for the shop's message list, its read and delete actions, the presenter-based
 * list screen, and spoken income notices. shopWithMessages fills SERVER with income messages and,
 * when asked, an account and a system message. openMessages opens the list from the personal tab;
 * row, rows and onServer compare what the list shows with what the server holds. Failures are
 * simulated by adding route names to SERVER.failing and clearing them afterwards. The notice tests
 * deliver a push notification, open it, then check whether the voice service starts and whether 16
 * kHz 16-bit PCM reaches an AudioTrack.
 */
package com.fenvario.www.bxhelper;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.PushChannel;
import com.fenvario.www.bxhelper.adapters.MyInfoAdapter;
import com.fenvario.www.bxhelper.model.MyInfoModel;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.services.VoiceService;
import com.fenvario.www.bxhelper.ui.activities.MyInformationActivity;
import com.fenvario.www.bxhelper.ui.activities.MyMvpInfoActivity;
import com.fenvario.www.bxhelper.ui.activities.NoticeActivity;
import com.fenvario.www.bxhelper.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 27-29 and 36: the message list, marking read, deleting, and the spoken income notice. */
public class MessageJobsTest extends AppTest {

    /** A shop with n income messages, then (when more) an account and a system message on top. */
    private static String shopWithMessages(int incomes, boolean more) {
        String phone = loggedInShop();
        // Each income gets a distinct amount, from 1.00 up to n.00, all on the same fixed day.
        for (int i = 0; i < incomes; i++) {
            SERVER.recordPayment(phone, (i + 1) + ".00", "2020-01-01");
        }
        if (more) {
            // Creating an account and certifying the shop add the account message and the system
            // notice that the list test expects at the top.
            RetrofitHelper.getInstance().getCreateAccount("", token()).blockingFirst();
            SERVER.setCertification(phone, 1, null);
        }
        return phone;
    }

    private static String token() {
        return SpUtils.getString(MainApplication.mContext, "token", "");
    }

    private static List<MyInfoModel.DataBean> onServer() {
        // Page 1 with size 50 holds every message these tests create, and null data is read as no
        // messages. In these tests stat "1" marks an unread message and "3" a read one.
        List<MyInfoModel.DataBean> d = RetrofitHelper.getInstance().getMyInfo("", token(), "1", "50").blockingFirst().getData();
        return d == null ? Collections.emptyList() : d;
    }

    private static MyInformationActivity openMessages() {
        return CooperativeJobsTest.openFromPersonalTab(R.id.jump_my_info, MyInformationActivity.class).get();
    }

    private static RecyclerView list(Activity a) {
        return a.findViewById(R.id.my_info_recycler);
    }

    private static View row(MyInformationActivity a, int position, int id) {
        // Works only for a position whose view holder is laid out; otherwise
        // findViewHolderForAdapterPosition returns null and this throws.
        return list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int rows(Activity a) {
        // Counts the adapter's data, not the views on screen. Rows scrolled out of view are
        // included and load-more footers are not.
        return ((MyInfoAdapter) list(a).getAdapter()).getData().size();
    }

    @Test
    public void listShowsTypeIconsAndUnreadDotsAndLoadsMoreOnScrolling() {
        // Ten incomes plus the two extra messages make 12 on the server, while the first page
        // holds 10.
        shopWithMessages(10, true);
        MyInformationActivity a = openMessages();
        waitFor(() -> rows(a) >= 10);
        assertEquals(10, rows(a));
        // Rows are newest first: the system notice at 0, the account message at 1, and incomes
        // from 2.
        assertEquals("系统通知", ((TextView) row(a, 0, R.id.msg_type)).getText().toString());
        assertEquals(R.drawable.sys_notice, icon(a, 0));
        assertEquals(R.drawable.account_icon, icon(a, 1));
        assertEquals(R.drawable.income, icon(a, 2));
        assertEquals(View.VISIBLE, row(a, 2, R.id.read_or_unread).getVisibility());
        list(a).scrollToPosition(10);
        // The second page brings the remaining 2 rows.
        waitFor(() -> rows(a) == 12);
        // an empty third page ends loading and keeps the rows
        list(a).scrollToPosition(12);
        waitFor(() -> list(a).findViewHolderForAdapterPosition(12) != null
                && "没有更多数据".equals(((TextView) list(a).findViewHolderForAdapterPosition(12).itemView).getText().toString()));
        assertEquals(12, rows(a));
    }

    private static int icon(MyInformationActivity a, int position) {
        // Compares the drawable resource that the row icon was created from.
        return shadowOf(((ImageView) row(a, position, R.id.iv_left_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void markingOneThenAllReadChangesServerAndDots() {
        shopWithMessages(3, false);
        MyInformationActivity a = openMessages();
        waitFor(() -> rows(a) == 3);
        // Tapping a row marks only that message read, both on the server and by hiding its dot.
        // The others keep stat 1 and a visible dot.
        row(a, 1, R.id.main).performClick();
        waitFor(() -> "3".equals(onServer().get(1).getStat()) && row(a, 1, R.id.read_or_unread).getVisibility() == View.GONE);
        assertEquals("1", onServer().get(0).getStat());
        assertEquals(View.VISIBLE, row(a, 0, R.id.read_or_unread).getVisibility());

        // The edit toggle shows the bulk actions, and all read then marks every message read.
        a.findViewById(R.id.tv_edit_or_cancel).performClick();
        a.findViewById(R.id.all_read).performClick();
        waitFor(() -> "3".equals(onServer().get(0).getStat()) && "3".equals(onServer().get(2).getStat()));
        waitFor(() -> row(a, 0, R.id.read_or_unread).getVisibility() == View.GONE
                && row(a, 2, R.id.read_or_unread).getVisibility() == View.GONE);
    }

    @Test
    public void failedUpdatesKeepTheListAndARowScrolledAwayIsStillMarkedRead() throws Exception {
        shopWithMessages(10, false);
        MyInformationActivity a = openMessages();
        waitFor(() -> rows(a) == 10);
        // Every call to the update route now fails, so the delete, read, all-read and all-delete
        // taps below must leave the 10 rows in place.
        SERVER.failing.add("v1/message/update");
        row(a, 0, R.id.delete).performClick();
        row(a, 1, R.id.main).performClick();
        a.findViewById(R.id.all_read).performClick();
        a.findViewById(R.id.all_delete).performClick();
        quiet();
        assertEquals(10, rows(a));
        SERVER.failing.clear();
        row(a, 0, R.id.main).performClick();
        // Scrolling to the last row lets row 0's view be recycled. The mark must still land in the
        // adapter's data for position 0.
        list(a).scrollToPosition(9);
        shadowOf(Looper.getMainLooper()).idle();
        waitFor(() -> "3".equals(((MyInfoAdapter) list(a).getAdapter()).getData().get(0).getStat()));
    }

    @Test
    public void presenterListHidesLoadingOnFailureAndRetriesAPageRefused() throws Exception {
        shopWithMessages(10, false);
        // The message list route fails from the first request, so the loading dialog shown on
        // start must be hidden again.
        SERVER.failing.add("v1/message/messages");
        MyMvpInfoActivity a = Robolectric.buildActivity(MyMvpInfoActivity.class).setup().get();
        quiet();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        SERVER.failing.clear();
        // onRefresh is called directly to reload once the route works again.
        a.onRefresh();
        waitFor(() -> rows(a) == 10);
        // Logging out makes the server refuse the next page. The footer then shows the retry text
        // instead of the end text.
        RetrofitHelper.getInstance().logoutApp("").blockingFirst();
        list(a).scrollToPosition(10);
        waitFor(() -> list(a).findViewHolderForAdapterPosition(10) != null
                && "加载失败，点击重试".equals(((TextView) list(a).findViewHolderForAdapterPosition(10).itemView).getText().toString()));
    }

    @Test
    public void deletingOneThenTwoQuicklyThenAllRemovesThemFromServerAndList() throws Exception {
        shopWithMessages(5, false);
        MyInformationActivity a = openMessages();
        waitFor(() -> rows(a) == 5);
        // the second delete is sent before the first answer is handled
        row(a, 1, R.id.delete).performClick();
        // Polls the server until the first delete has arrived, then taps the second.
        do {
            Thread.sleep(20);
        } while (onServer().size() != 4);
        row(a, 2, R.id.delete).performClick();
        waitFor(() -> rows(a) == 3);
        // After two deletions, the third row still shows the message the server lists third, so
        // rows and server stay in step.
        assertEquals(onServer().get(2).getContent(), ((TextView) row(a, 2, R.id.msg_content)).getText().toString());
        String second = ((TextView) row(a, 1, R.id.msg_content)).getText().toString();
        View item = list(a).findViewHolderForAdapterPosition(1).itemView;
        // A swipe opens the row's delete action; a scrollX above 0 shows that the row slid left.
        swipeLeft(list(a), item);
        assertTrue(item.getScrollX() > 0);
        row(a, 1, R.id.delete).performClick();
        waitFor(() -> rows(a) == 2);
        assertEquals(2, onServer().size());
        for (MyInfoModel.DataBean m : onServer()) {
            // The message removed by the swipe delete is gone from the server.
            assertNotEquals(second, m.getContent());
        }
        a.findViewById(R.id.tv_edit_or_cancel).performClick();
        a.findViewById(R.id.all_delete).performClick();
        waitFor(() -> rows(a) == 0);
        assertEquals(0, onServer().size());
    }

    private static void swipeLeft(RecyclerView rv, View item) {
        // Starts 10 pixels inside the list's right edge, at the item's vertical centre. Five moves
        // go 100 pixels left every 10 ms, then the lift comes 500 pixels left.
        float x = rv.getWidth() - 10, y = item.getTop() + item.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x - i * 100, y, 0));
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x - 500, y, 0));
    }

    /** Delivers an income notification through the push channel and opens it as the user does. */
    private static void openIncomeNotification(String text, String sound) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Map<String, String> extras = new HashMap<>();
        extras.put("sound", sound);
        // The sound extra decides speech: "1" asks for it and "0" for silence in these tests.
        PushChannel.deliverNotification(app, "到账通知", text, extras, MyInformationActivity.class);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Opens the newest notification by sending its content intent, as a tap would.
        all.get(all.size() - 1).contentIntent.send();
        Intent open = shadowOf((Application) app).getNextStartedActivity();
        assertEquals(MyInformationActivity.class.getName(), open.getComponent().getClassName());
        // The message screen is built from the intent the notification started.
        Robolectric.buildActivity(MyInformationActivity.class, open).setup();
    }

    @Test
    public void incomeNotificationWithSoundIsSpoken() throws Exception {
        // The text returned by recordPayment is used as the notice body.
        String text = SERVER.recordPayment(loggedInShop(), "8.80", null);
        AtomicInteger pcm = new AtomicInteger();
        AtomicReference<AudioTrack> last = new AtomicReference<>();
        // Counts bytes only from writes in 16 kHz 16-bit PCM, and remembers the last track written
        // to so its state can be watched.
        ShadowAudioTrack.OnAudioDataWrittenListener listener = (track, data, format) -> {
            last.set(track);
            pcm.addAndGet(format.getSampleRate() == 16000 && format.getEncoding() == AudioFormat.ENCODING_PCM_16BIT ? data.length : 0);
        };
        ShadowAudioTrack.addAudioDataListener(listener);
        try {
            openIncomeNotification(text, "1");
            Intent speak = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(VoiceService.class.getName(), speak.getComponent().getClassName());
            // startCommand(0, 1) means no flags and start id 1; the second income uses start id 2
            // on the same service.
            ServiceController<VoiceService> voice = Robolectric.buildService(VoiceService.class, speak).create().startCommand(0, 1);
            waitFor(() -> pcm.get() > 0);
            // a second income is spoken after the first one has ended
            waitFor(() -> last.get().getState() == AudioTrack.STATE_UNINITIALIZED);
            // The total so far is kept, so the second command must add new audio.
            int first = pcm.get();
            voice.startCommand(0, 2);
            waitFor(() -> pcm.get() > first);
        } finally {
            // The listener is registered statically on ShadowAudioTrack, so it is removed even
            // when the test fails.
            ShadowAudioTrack.removeAudioDataListener(listener);
        }
    }

    @Test
    public void noSoundOrVoiceSwitchedOffSpeaksNothing() throws Exception {
        loggedInShop();
        openIncomeNotification("收款到账1.00元", "0");
        // With sound 0 there is neither a toast nor a started service.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // Tapping the switch once turns voice off. A sound 1 notice then gives a toast and still
        // starts no service.
        Robolectric.buildActivity(NoticeActivity.class).setup().get().findViewById(R.id.switch_close_or_open_voice).performClick();
        openIncomeNotification("收款到账1.00元", "1");
        assertEquals("你关闭了语音播报", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
    }
}
