/*
 * End-to-end Robolectric tests of a logged-in shop's settings screens against the shared SERVER.
 * The helpers mainAfterLogin, settings and save walk the real UI: register and log in, go from the
 * personal tab to SettingActivity, and fill the three password fields. Each test acts through
 * clicks and then checks the UI through toasts, started activities and prefs. It then confirms the
 * effect on the server through the same Retrofit client the app uses. Tests that change server
 * state, such as the published version or failing paths, set it back before they end.
 */
package com.fenvario.www.bxhelper;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.support.v7.widget.RecyclerView;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.fenvario.www.bxhelper.model.NoticeListModel;
import com.fenvario.www.bxhelper.net.ApiService;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.ui.activities.AccountAndSecurityActivity;
import com.fenvario.www.bxhelper.ui.activities.ChangePasswordActivity;
import com.fenvario.www.bxhelper.ui.activities.LoginActivity;
import com.fenvario.www.bxhelper.ui.activities.NoticeActivity;
import com.fenvario.www.bxhelper.ui.activities.SettingActivity;
import com.fenvario.www.bxhelper.update.AppInnerDownLoder;
import com.fenvario.www.bxhelper.update.DownLoadService;
import com.fenvario.www.bxhelper.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.zip.ZipFile;

import io.reactivex.observers.TestObserver;
import retrofit2.converter.gson.MyParseException;

import static com.fenvario.www.bxhelper.AuthJobsTest.logIn;
import static com.fenvario.www.bxhelper.AuthJobsTest.next;
import static com.fenvario.www.bxhelper.AuthJobsTest.started;
import static com.fenvario.www.bxhelper.AuthJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings: change password, log out, version and update, notice switches. */
public class SettingsJobsTest extends AppTest {
    @Test
    public void changePasswordRefusesMismatchAndShortThenChangesIt() {
        String phone = newPhone();
        MainActivity main = mainAfterLogin(phone);
        settings(main).findViewById(R.id.account_security_jump).performClick();
        next(AccountAndSecurityActivity.class).findViewById(R.id.jump_change_password).performClick();
        ChangePasswordActivity c = next(ChangePasswordActivity.class);

        // The three attempts run in this order. The first uses two valid lengths that differ, so
        // the mismatch toast shows. The second matches but "abc12" has only 5 characters, under
        // the 6-20 range. Only the third changes the password.
        save(c, "secret1", "newpass1", "newpass2");
        assertEquals("两次输入的密码不一致，请重新输入", ShadowToast.getTextOfLatestToast());
        save(c, "secret1", "abc12", "abc12");
        assertEquals("密码为6-20位字符", ShadowToast.getTextOfLatestToast());
        save(c, "secret1", "newpass1", "newpass1");
        // A successful change ends the session: LoginActivity starts, the stored token is cleared
        // and MainActivity finishes.
        started(LoginActivity.class.getName());
        assertEquals("密码已修改，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SpUtils.getString(c, "token", ""));
        assertTrue(main.isFinishing());
        // The server itself must reject the old password (code 0) and accept the new one (code 1),
        // not just the local screens.
        assertEquals(0, api().getLogin("", phone, "secret1", "android", "").blockingFirst().getCode());
        assertEquals(1, api().getLogin("", phone, "newpass1", "android", "").blockingFirst().getCode());
    }

    @Test
    public void logOutClosesEveryScreenAndEndsTheDeviceSession() {
        MainActivity main = mainAfterLogin(newPhone());
        SettingActivity settings = settings(main);
        // The token is read before logging out because logout empties it and the server check
        // below needs it.
        String token = SpUtils.getString(main, "token", "");
        // The device id has to exist now and still be readable after logout for the getUserInfo
        // call.
        assertFalse(SpUtils.getString(main, "ali_deviceId", "").isEmpty());
        settings.findViewById(R.id.unLogin).performClick();
        started(LoginActivity.class.getName());
        assertEquals("", SpUtils.getString(main, "token", ""));
        assertTrue(main.isFinishing() && settings.isFinishing());
        // Code -4 for the old token shows the session was ended on the server, not only forgotten
        // on the device.
        assertEquals(-4, api().getUserInfo(SpUtils.getString(main, "ali_deviceId", ""), token).blockingFirst().getCode());
    }

    @Test
    public void versionShownAndUpdateDownloadedAndHandedToInstaller() throws Exception {
        loggedInShop();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The shown version name comes from the app's own build, not from the server.
        assertEquals("1.0.0", ((TextView) settings.findViewById(R.id.tv_version_name)).getText().toString());

        // publishVersion returns the download url that the service intent must carry. The finally
        // block republishes 1.0.0 so later tests get no update offer.
        String url = SERVER.publishVersion("1.1.0", "修复了一些问题", false);
        try {
            // Starting MainActivity runs the update check, which shows its offer dialog
            // asynchronously, hence the wait.
            Robolectric.buildActivity(MainActivity.class).setup();
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("修复了一些问题", shadowOf(offer).getMessage().toString());
            // Install permission is granted before the click, so the positive button follows the
            // download path.
            shadowOf(settings.getPackageManager()).setCanRequestPackageInstalls(true);
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> "正在下载中".equals(ShadowToast.getTextOfLatestToast()));
            Intent download;
            // Other services may have been started first, so started services are drained until
            // the DownLoadService intent turns up.
            do {
                download = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            } while (!download.getComponent().getClassName().equals(DownLoadService.class.getName()));
            assertEquals(url, download.getStringExtra("downloadurl"));

            File apk = new File(AppInnerDownLoder.SD_FOLDER, "bxhelper.apk");
            // The installed app gets a signature, and the downloaded archive is registered with
            // the same package name and signatures. Together these make the archive read as the
            // same app as the installed one.
            PackageInfo installed = shadowOf(settings.getPackageManager()).getInternalMutablePackageInfo(settings.getPackageName());
            installed.signatures = new Signature[]{new Signature("0102")};
            PackageInfo archive = new PackageInfo();
            archive.packageName = settings.getPackageName();
            archive.signatures = installed.signatures;
            shadowOf(settings.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
            // The service runs synchronously on the captured intent and writes the apk to the
            // folder above.
            Robolectric.buildIntentService(DownLoadService.class, download).create().handleIntent();
            // Opening the file as a zip and finding an entry proves a whole archive was
            // downloaded, not just a partial body.
            try (ZipFile z = new ZipFile(apk)) {
                assertNotNull(z.getEntry("assets/version.txt"));
            }
            Intent install = started(Intent.ACTION_VIEW);
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertTrue(install.getData().toString().endsWith("/bxhelper.apk"));
            // Only the offer dialog was ever shown; the download and install path added none.
            assertEquals(1, ShadowDialog.getShownDialogs().size());
        } finally {
            SERVER.publishVersion("1.0.0", "", false);
        }
    }

    @Test
    public void noticeSwitchesChangeOnServerAndVoiceIsKept() {
        loggedInShop();
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.notice_jump).performClick();
        NoticeActivity n = next(NoticeActivity.class);
        RecyclerView rv = n.findViewById(R.id.notice_recycler);
        // Robolectric does no layout pass on its own, so each poll measures and lays out the list
        // until all three rows are bound.
        waitFor(() -> {
            rv.measure(0, 0);
            rv.layout(0, 0, 1080, 1920);
            return rv.getChildCount() == 3;
        });
        // Row index 1 holds the income notice, which starts switched on.
        assertEquals("到账通知", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_notice)).getText().toString());
        CompoundButton income = rv.getChildAt(1).findViewById(R.id.switch_notice);
        assertTrue(income.isChecked());
        income.performClick();
        waitFor(() -> "已关闭到账通知".equals(ShadowToast.getTextOfLatestToast()));
        String dn = SpUtils.getString(n, "ali_deviceId", ""), token = SpUtils.getString(n, "token", "");
        // After switching off, the server reports receive 2 for that row. The second click turns
        // it back on, so the server state ends as it began.
        assertEquals(2, api().getNoticeList(dn, token).blockingFirst().getData().get(1).getReceive());
        income.performClick();
        waitFor(() -> "已开启到账通知".equals(ShadowToast.getTextOfLatestToast()));

        // The voice switch is stored only in local prefs under switch_voice, with no server call.
        n.findViewById(R.id.switch_close_or_open_voice).performClick();
        assertFalse(SpUtils.getBoolean(n, "switch_voice", true));
    }

    @Test
    public void noticeListSurvivesFailureAndScrollingItSwitchesNothing() throws Exception {
        loggedInShop();
        String token = SpUtils.getString(null, "token", "");
        // The first launch meets a failing switch endpoint and must still open; failing is cleared
        // before the real checks.
        SERVER.failing.add("v1/message/switchs");
        Robolectric.buildActivity(NoticeActivity.class).setup();
        quiet();
        SERVER.failing.clear();
        // One notice is set to receive 2 directly on the server, giving rows that differ, 1, 2 and
        // 1, for the scroll below.
        api().getNoticeSwitch("", token, 2, 2).blockingFirst();
        RecyclerView rv = Robolectric.buildActivity(NoticeActivity.class).setup().get().findViewById(R.id.notice_recycler);
        waitFor(() -> rv.getChildCount() == 3);
        // one row high and no cache: a row scrolled away is rebound to the next one at once
        int row = rv.getChildAt(0).getHeight();
        rv.setItemViewCacheSize(0);
        rv.layout(0, 0, 1080, row);
        rv.scrollBy(0, row);
        quiet();
        // Rebinding a row onto data with another switch state must not trigger a server update, so
        // the list stays exactly as set.
        assertEquals("[1, 2, 1]", api().getNoticeList("", token).blockingFirst().getData().stream()
                .map(NoticeListModel.DataBean::getReceive).collect(Collectors.toList()).toString());
    }

    @Test
    public void bodyNotFittingItsModelReachesErrorBranchWithServerCodeAndMsg() {
        loggedInShop();
        // For a shop without a cooperative, the body doesn't fit the cooperative model. The
        // observer must still get a MyParseException carrying the server's code -1 and message.
        TestObserver<?> t = api().getCooperative("", SpUtils.getString(null, "token", "")).test();
        t.awaitDone(10, TimeUnit.SECONDS).assertError(e -> e instanceof MyParseException
                && ((MyParseException) e).getResultBean().getCode() == -1
                && "暂无合作社".equals(((MyParseException) e).getResultBean().getMsg()));
    }

    /**
     * All server checks go through the same RetrofitHelper instance the app uses.
     */
    private static ApiService api() {
        return RetrofitHelper.getInstance();
    }

    /**
     * Registers a shop with the given phone, logs in through the UI and returns the MainActivity
     * the login started.
     */
    private static MainActivity mainAfterLogin(String phone) {
        registerShop(phone, "secret1");
        logIn(phone, "secret1");
        return next(MainActivity.class);
    }

    private static SettingActivity settings(MainActivity main) {
        main.findViewById(R.id.tab_my).performClick();
        // The personal tab fills in asynchronously, so jump_setting may not exist right after the
        // tab click.
        waitFor(() -> main.findViewById(R.id.jump_setting) != null);
        main.findViewById(R.id.jump_setting).performClick();
        return next(SettingActivity.class);
    }

    /**
     * Types the original, new and confirming password, then taps save; the caller reads the
     * resulting toast.
     */
    private static void save(ChangePasswordActivity c, String old, String pw, String sure) {
        type(c, R.id.et_original_pw, old);
        type(c, R.id.et_new_pw, pw);
        type(c, R.id.et_sure_pw, sure);
        c.findViewById(R.id.tv_save).performClick();
    }
}
