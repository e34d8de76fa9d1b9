/*
 * Robolectric tests that drive the auth screens by clicking their views, while the requests go to
 * AppTest's shared server. The tests check toasts, dialogs, stored preferences and which activity
 * starts next. The helpers at the end do the repeated steps. logIn builds a fresh LoginActivity
 * and waits for its toast. started and next follow the queue of started activities. codeDialog and
 * smsCode go through the captcha dialog to get the SMS code the server recorded. find and withText
 * search a view tree depth-first.
 */
package com.fenvario.www.bxhelper;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvario.www.bxhelper.ui.activities.ChooseIdenActivity;
import com.fenvario.www.bxhelper.ui.activities.ForgetPwdActivity;
import com.fenvario.www.bxhelper.ui.activities.LoginActivity;
import com.fenvario.www.bxhelper.ui.activities.RegisterActivity;
import com.fenvario.www.bxhelper.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start, log in, register a shop, reset a forgotten password. */
public class AuthJobsTest extends AppTest {

    @Test
    public void startShowsLoginFormOrGoesStraightInWithStoredToken() {
        // With no token stored yet, the form is shown and the activity stays open.
        LoginActivity form = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(form.findViewById(R.id.login_ok).isShown());
        assertFalse(form.isFinishing());

        // loggedInShop stores a phone and a token in preferences, so the next LoginActivity
        // finishes at once and starts main.
        loggedInShop();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertTrue(login.isFinishing());
        MainActivity main = next(MainActivity.class);
        BottomNavigationView nav = main.findViewById(R.id.btn_nav);
        assertEquals(3, nav.getMenu().size());
        assertTrue(nav.getMenu().findItem(R.id.tab_order_manager).isChecked());
        assertTrue(main.findViewById(R.id.order_recycler).isShown());

        // Building the service from the intent main started checks the foreground notification it
        // posts on create.
        Intent service = shadowOf(main).getNextStartedService();
        assertEquals(BackGroundService.class.getName(), service.getComponent().getClassName());
        BackGroundService bg = Robolectric.buildService(BackGroundService.class, service).create().get();
        assertEquals("驴保姆正在运行", shadowOf(shadowOf(bg).getLastForegroundNotification()).getContentText());
    }

    @Test
    public void startWithNotificationsOffOpensTheirSettingsPage() {
        Context app = MainApplication.mContext;
        // Notifications are switched off before the activity is created, so its start-up check
        // sees them disabled.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationsEnabled(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The settings page is matched by its action, and the package extra names this app.
        Intent page = started(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
        assertEquals(app.getPackageName(), page.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void logInStoresTokenAndOpensMain() {
        String phone = newPhone();
        registerShop(phone, "secret1");
        LoginActivity login = logIn(phone, "secret1");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertFalse(SpUtils.getString(login, "token", "").isEmpty());
        // No value in the config preferences equals the password, so only the token is kept.
        assertFalse(login.getSharedPreferences("config", Context.MODE_PRIVATE).getAll().containsValue("secret1"));
        next(MainActivity.class);
    }

    @Test
    public void logInRefusals() {
        String phone = newPhone();
        registerShop(phone, "secret1");
        // A wrong password keeps the form open and stores no token.
        LoginActivity login = logIn(phone, "wrong12");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", SpUtils.getString(login, "token", ""));
        // Each logIn builds a new LoginActivity. An empty password and a seven-digit phone
        // therefore each get their own refusal toast.
        logIn(phone, "");
        assertEquals("手机号或密码为空", ShadowToast.getTextOfLatestToast());
        logIn("1234567", "secret1");
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerShop() throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_reg).performClick();
        ChooseIdenActivity choose = next(ChooseIdenActivity.class);
        choose.findViewById(R.id.iden_dianpu).performClick();
        // The area list fails to load at the start: a tap on the area row loads it again.
        SERVER.failing.add("v1/area/areas");
        // The failing path is set before RegisterActivity is built, so its first area request
        // fails. quiet then lets that failure arrive before the server is restored.
        RegisterActivity reg = next(RegisterActivity.class);
        quiet();
        SERVER.failing.clear();

        // The tap is repeated on every poll until one of them shows the picker dialog.
        waitFor(() -> {
            reg.findViewById(R.id.register_area).performClick();
            return ShadowDialog.getLatestDialog() != null;
        });
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The first wheel lists the server's provinces in the order given.
        assertEquals(Arrays.asList("北京市", "上海市", "浙江省", "广东省", "四川省"),
                Arrays.asList(find(picker, NumberPicker.class).getDisplayedValues()));
        // Confirming without moving any wheel takes the first province, city and district, joined
        // into one string.
        withText(picker, "完成").performClick();
        assertEquals("北京市北京市东城区", ((TextView) reg.findViewById(R.id.register_tv)).getText().toString());

        type(reg, R.id.register_phone, newPhone());
        // The first code dialog, opened for a different phone, is closed without sending. The code
        // is then requested for the phone actually registered.
        codeDialog(reg, R.id.register_getcode).dismiss();
        String phone = newPhone();
        type(reg, R.id.register_phone, phone);
        String code = smsCode(reg, R.id.register_getcode, phone);
        // The wrong code changes only the first digit: '1' becomes '2', and anything else becomes
        // '1'. For example, 482913 becomes 182913 and 193524 becomes 293524.
        type(reg, R.id.register_code, (code.charAt(0) == '1' ? "2" : "1") + code.substring(1));
        type(reg, R.id.register_pwd, "secret1");
        type(reg, R.id.register_two_pwd, "secret1");
        reg.findViewById(R.id.register_ok).performClick();
        waitFor(() -> "短信验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));

        type(reg, R.id.register_code, code);
        reg.findViewById(R.id.register_ok).performClick();
        // Registration has succeeded once a token is stored. The dialog shown then leads to main.
        waitFor(() -> !SpUtils.getString(reg, "token", "").isEmpty());
        Dialog ok = ShadowDialog.getLatestDialog();
        assertTrue(ok.isShowing());
        assertNotNull(withText(ok.getWindow().getDecorView(), "注册成功"));
        // button1 is the platform id of an alert dialog's positive button.
        ok.findViewById(android.R.id.button1).performClick();
        next(MainActivity.class);
    }

    @Test
    public void resetForgottenPassword() {
        String phone = newPhone();
        registerShop(phone, "secret1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_forget).performClick();
        ForgetPwdActivity forget = next(ForgetPwdActivity.class);
        type(forget, R.id.forget_phone, phone);
        type(forget, R.id.forget_code, smsCode(forget, R.id.forget_getcode, phone));
        type(forget, R.id.forget_pwd, "newpass1");
        type(forget, R.id.forget_newpwd, "newpass1");
        forget.findViewById(R.id.forget_ok).performClick();
        // After a reset the app returns to the login screen by class name.
        started(LoginActivity.class.getName());
        assertEquals("密码已重置，请登录", ShadowToast.getTextOfLatestToast());

        // The old password is refused after the reset and the new one is accepted.
        logIn(phone, "secret1");
        assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
        logIn(phone, "newpass1");
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
    }

    /** Taps "get code", types the captcha shown into InfoCodeDialog and returns the SMS code sent. */
    private static String smsCode(Activity a, int getCode, String phone) {
        // codeDialog has waited for the captcha image, so the server has issued the captcha that
        // is read next.
        Dialog d = codeDialog(a, getCode);
        ((EditText) d.findViewById(R.id.ed_code)).setText(SERVER.captchaShown());
        d.findViewById(R.id.btn_ok).performClick();
        // Waiting for the dialog to close lets the code request finish before the toast and the
        // server's record are checked.
        waitFor(() -> !d.isShowing());
        assertEquals("验证码已发送", ShadowToast.getTextOfLatestToast());
        assertNotNull(SERVER.smsCodeFor(phone));
        return SERVER.smsCodeFor(phone);
    }

    /**
     * Taps the get-code button and returns the dialog it opened, once its captcha image has
     * loaded.
     */
    private static Dialog codeDialog(Activity a, int getCode) {
        a.findViewById(getCode).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        waitFor(() -> ((ImageView) d.findViewById(R.id.img_identify_code)).getDrawable() != null);
        return d;
    }

    static LoginActivity logIn(String phone, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.login_phone, phone);
        type(login, R.id.login_pwd, pwd);
        // Clearing earlier toasts makes the wait below end on this attempt's own toast, not on one
        // left from an earlier login.
        ShadowToast.reset();
        login.findViewById(R.id.login_ok).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return login;
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Waits until an activity of that class or action is started (others started meanwhile are passed over). */
    static Intent started(String name) {
        // A one-element array lets the lambda hand the match back.
        Intent[] hit = new Intent[1];
        waitFor(() -> {
            // Takes intents off the application's started-activity queue one by one and drops
            // those that do not match. Once a match is found the loop stops and later intents stay
            // queued. A settings page matches by its action and an app screen by its component
            // class name.
            for (Intent i; hit[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                hit[0] = name.equals(i.getAction()) || i.getComponent() != null && name.equals(i.getComponent().getClassName()) ? i : null;
            }
            return hit[0] != null;
        });
        return hit[0];
    }

    static <T extends Activity> T next(Class<T> c) {
        // The activity is built from the intent that started it, so its extras reach it as on a
        // device.
        return Robolectric.buildActivity(c, started(c.getName())).setup().get();
    }

    /**
     * Pre-order depth-first search: the root is checked first, then each child subtree in order.
     * The first view of type c is returned, or null if none.
     */
    static <T extends View> T find(View v, Class<T> c) {
        if (c.isInstance(v)) {
            return c.cast(v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            T t = find(((ViewGroup) v).getChildAt(i), c);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /**
     * Same search by exact text. Only TextViews and their subclasses can match.
     */
    static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View t = withText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }
}
