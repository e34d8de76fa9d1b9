package com.fenvario.www.bxhelper;

import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvario.www.bxhelper.model.InfoAuthenticationModel;
import com.fenvario.www.bxhelper.net.ApiService;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.SpUtils;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stub.server.StubServer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the app's tests: one server stand-in for the whole run, the app pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final StubServer SERVER;
    private static final Path SDCARD;
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 10000000));

    static {
        try {
            SERVER = StubServer.start(0);
            SDCARD = Files.createTempDirectory("sdcard");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty("bxhelper.server", SERVER.root());
    }

    /** One external storage for the whole run, as on a device (the app and FileProvider keep paths under it in static fields). */
    @Before
    public void keepExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(SDCARD);
    }

    /** An error no subscriber took: on a device RxJava hands it to the thread's handler, which ends the app. */
    private static volatile Throwable crash;

    @Before
    public void watchCrashes() {
        crash = null;
        SERVER.failing.clear();
        RxJavaPlugins.setErrorHandler(e -> crash = e);
    }

    /** Lets the requests a test started finish in that test, so that no late answer reaches the next one. */
    @After
    public void settle() throws InterruptedException {
        quiet();
        if (crash != null) {
            throw new AssertionError("the app crashed", crash);
        }
        // The support library keeps one LocalBroadcastManager per process: the next test's app gets its own.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** Runs the main looper until the server has had no new request for a while. */
    protected static void quiet() throws InterruptedException {
        int seen;
        do {
            seen = SERVER.requests;
            for (int i = 0; i < 10; i++) {
                Thread.sleep(30);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } while (seen != SERVER.requests);
    }

    /** Runs the main looper until the condition holds, while the app's requests go to the server. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static String newPhone() {
        return "139" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Registers a shop through the app's own API client, as the register screen does. */
    protected static String registerShop(String phone, String password) {
        ApiService api = RetrofitHelper.getInstance();
        InfoAuthenticationModel.DataBean captcha = api.infoAuthentication("").blockingFirst().getData();
        api.smscodemodel("", phone, SERVER.captchaText(captcha.getVal_token()), captcha.getVal_token()).blockingFirst();
        return api.registerBean("", phone, password, SERVER.smsCodeFor(phone), "110101", "android", "test")
                .blockingFirst().getData().getToken();
    }

    /** A new shop, logged in: its token is stored as the login screen stores it. */
    protected static String loggedInShop() {
        String phone = newPhone();
        SpUtils.putString(MainApplication.mContext, "phone", phone);
        SpUtils.putString(MainApplication.mContext, "token", registerShop(phone, "secret1"));
        return phone;
    }
}
