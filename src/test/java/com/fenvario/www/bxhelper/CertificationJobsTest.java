/*
 * Robolectric tests of a shop's bank-card certification: applying from the personal tab, viewing
 * an application under review, calling customer service and reapplying after a refusal. Screens
 * are reached through the ShopJobsTest helpers. apply waits until the activity's private
 * cardBankId field, read by reflection, has been set from the user info. Where a flow needs
 * earlier server state, the tests set it directly with certificationBank and
 * SERVER.setCertification.
 */
package com.fenvario.www.bxhelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.fenvario.www.bxhelper.model.UserInfoModel;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.ui.activities.ApplicationCertificationActivity;
import com.fenvario.www.bxhelper.ui.activities.CertificationInfoActivity;
import com.fenvario.www.bxhelper.utils.SpUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.fenvario.www.bxhelper.ShopJobsTest.follow;
import static com.fenvario.www.bxhelper.ShopJobsTest.personalTab;
import static com.fenvario.www.bxhelper.ShopJobsTest.text;
import static com.fenvario.www.bxhelper.ShopJobsTest.type;
import static com.fenvario.www.bxhelper.ShopJobsTest.wheels;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class CertificationJobsTest extends AppTest {

    /**
     * Appcompat alert dialogs put their title in the support library's alertTitle view, not the
     * platform's title id.
     */
    private static String title(Dialog d) {
        return ((TextView) d.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString();
    }

    private static String message(Dialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    /** Opens the certification screen from the personal tab and waits for the server's user info. */
    private static ApplicationCertificationActivity apply(MainActivity main) {
        main.findViewById(R.id.jump_app_certification).performClick();
        ApplicationCertificationActivity a = follow(main, ApplicationCertificationActivity.class);
        waitFor(() -> ReflectionHelpers.getField(a, "cardBankId") != null);
        return a;
    }

    @Test
    public void bankCardCertificationIsSentThenShownUnderReview() {
        loggedInShop();
        ApplicationCertificationActivity a = apply(personalTab());
        // The screen opens with the scanner-token failure dialog. Until a token arrives, the scan
        // button only shows a toast.
        assertEquals("licence方式获取token失败", title(ShadowDialog.getLatestDialog()));
        a.findViewById(R.id.scan_bank_card).performClick();
        assertEquals("token还未成功获取", ShadowToast.getTextOfLatestToast());

        a.findViewById(R.id.select_bank_card).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker banks = wheels(picker)[0];
        // The bank list comes from the server. A max value of 7 means 8 entries, at indexes 0 to
        // 7.
        waitFor(() -> banks.getMaxValue() == 7);
        assertEquals("中国工商银行", banks.getDisplayedValues()[0]);
        // Wheel index 2 is the bank the later test sends as id "3" and sees shown with the same
        // name.
        banks.setValue(2);
        picker.findViewById(R.id.tv_sure).performClick();
        assertEquals("中国银行", text(a, R.id.tv_bank_card));
        type(a, R.id.et_bank_card_num, "6217000010001234567");
        type(a, R.id.et_bank_card_person, "张三");
        type(a, R.id.et_bank_place, "宁波鄞州支行");
        a.findViewById(R.id.send).performClick();
        // Sending replaces the picker as the latest dialog with the result dialog.
        waitFor(() -> ShadowDialog.getLatestDialog() != picker);
        assertEquals("发送成功!认证资料已提交，请等待审核", title(ShadowDialog.getLatestDialog()) + message(ShadowDialog.getLatestDialog()));

        a.findViewById(R.id.back).performClick();
        MainActivity main = follow(a, MainActivity.class);
        // Back on main, the personal tab reloads and shows the application under review.
        waitFor(() -> main.findViewById(R.id.tv_isCheck) != null && text(main, R.id.tv_isCheck).equals("审核中"));
        main.findViewById(R.id.jump_app_certification).performClick();
        CertificationInfoActivity info = follow(main, CertificationInfoActivity.class);
        waitFor(() -> text(info, R.id.tv_bank_card_place).equals("宁波鄞州支行"));
        assertEquals(Arrays.asList("审核中", "中国银行", "6217000010001234567", "张三"), Arrays.asList(text(info, R.id.tv_check_certification),
                text(info, R.id.tv_bank_card), text(info, R.id.tv_bank_card_num), text(info, R.id.tv_bank_card_person)));
        main.findViewById(R.id.tab_order_manager).performClick();
        // Once an application is under review, the order tab shows the line-chart entry and hides
        // the certification entry.
        waitFor(() -> main.findViewById(R.id.jump_line_chart) != null && main.findViewById(R.id.jump_line_chart).isShown());
        assertFalse(main.findViewById(R.id.jump_app_certification).isShown());
    }

    @Test
    public void customerServiceCallDialogDialsServerPhone() {
        loggedInShop();
        MainActivity main = personalTab();
        main.findViewById(R.id.show_call_dialog).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog call = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("4000000000", message(call));
        // The positive button starts a dial intent with the number the server gave.
        call.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());
        // Both certification screens show the same number in their own dialog.
        for (Class<? extends Activity> screen : Arrays.asList(ApplicationCertificationActivity.class, CertificationInfoActivity.class)) {
            Activity a = Robolectric.buildActivity(screen).setup().get();
            a.findViewById(R.id.link_custom_service).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != call && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null
                    && message(ShadowDialog.getLatestDialog()).equals("4000000000"));
        }
        // With the server down both screens stay open as they are.
        SERVER.failing.addAll(Arrays.asList("v1/user/user-info", "v1/user/get-phone"));
        // With both calls failing, the taps must not crash the app. AppTest's settle fails the
        // test if an error reached RxJava's handler.
        for (Class<? extends Activity> screen : Arrays.asList(ApplicationCertificationActivity.class, CertificationInfoActivity.class)) {
            Robolectric.buildActivity(screen).setup().get().findViewById(R.id.link_custom_service).performClick();
        }
    }

    @Test
    public void refusedShopReappliesWithItsStoredBank() {
        String phone = loggedInShop();
        String token = SpUtils.getString(MainApplication.mContext, "token", "");
        // A first application is stored on the server directly with bank id "3".
        RetrofitHelper.getInstance().certificationBank("", token, "3", "6217000010001234567", "张三", "宁波鄞州支行").blockingFirst();
        // The server marks that application refused with a reason, which the screen shows on its
        // next load.
        SERVER.setCertification(phone, 0, "户名与卡号不符");
        ApplicationCertificationActivity a = apply(personalTab());
        assertEquals("重新认证", text(a, R.id.send));
        assertEquals("户名与卡号不符", text(a, R.id.certification_info));
        assertEquals("中国银行", text(a, R.id.tv_bank_card));
        assertEquals("张三", text(a, R.id.et_bank_card_person));
        for (String[] send : new String[][]{{"6217-0000", "发送失败!", "银行卡号格式不正确"},
                {"6217000020002345678", "发送成功!", "认证资料已提交，请等待审核"}}) {
            // The latest dialog is captured before each send, so each wait sees that send's own
            // result dialog.
            Dialog last = ShadowDialog.getLatestDialog();
            type(a, R.id.et_bank_card_num, send[0]);
            a.findViewById(R.id.send).performClick();
            waitFor(() -> ShadowDialog.getLatestDialog() != last);
            assertEquals(send[1] + send[2], title(ShadowDialog.getLatestDialog()) + message(ShadowDialog.getLatestDialog()));
        }
        UserInfoModel.DataBean d = RetrofitHelper.getInstance().getUserInfo("", token).blockingFirst().getData();
        // The bank id from the first application is kept, the card number is replaced, and the
        // check state reads 3.
        assertEquals(Arrays.asList("3", "6217000020002345678", 3), Arrays.asList(d.getCard_bank(), d.getCard_no(), d.getIscheck()));
    }
}
