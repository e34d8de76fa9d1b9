/*
 * Robolectric tests of the personal centre and the shop-info editors, driven through real intents
 * and results. follow asserts and builds the next started activity from its exact intent. answer
 * hands that activity's result back to its caller, and withText finds dialog buttons by their
 * label. wheels and spin drive the three-wheel area picker. Tests check both the screens and the
 * data saved on the server through RetrofitHelper, and one makes the server fail to check that the
 * screens survive it. The package-visible static helpers are shared with other test classes.
 */
package com.fenvario.www.bxhelper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.sdk.android.push.PushChannel;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.model.UserInfoModel;
import com.fenvario.www.bxhelper.ui.activities.MoreAddressActivity;
import com.fenvario.www.bxhelper.ui.activities.ShopAddressActivity;
import com.fenvario.www.bxhelper.ui.activities.ShopInfoActivity;
import com.fenvario.www.bxhelper.ui.activities.ShopIntroduceActivity;
import com.fenvario.www.bxhelper.ui.activities.ShopNameActivity;
import com.fenvario.www.bxhelper.utils.ImageUtils;
import com.fenvario.www.bxhelper.utils.SelectAreaUtil;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.lwkandroid.imagepicker.ui.ImagePickerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class ShopJobsTest extends AppTest {

    static MainActivity personalTab() {
        return personalTab(Robolectric.buildActivity(MainActivity.class).setup().get());
    }

    static MainActivity personalTab(MainActivity main) {
        main.findViewById(R.id.tab_my).performClick();
        // The tab fills in only after the server answers, so this waits until the certification
        // label has text.
        waitFor(() -> main.findViewById(R.id.tv_isCheck) != null && text(main, R.id.tv_isCheck).length() > 0);
        return main;
    }

    /**
     * Checks that the next started activity is cls and builds it from that very intent, so its
     * extras arrive. If nothing was started, i is null and getComponent throws.
     */
    static <T extends Activity> T follow(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Delivers done's result code and intent to from. done's launching intent lets the shadow
     * match it to the request that started it.
     */
    static void answer(Activity from, Activity done) {
        shadowOf(from).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
    }

    /**
     * Depth-first search in child order that returns the first TextView whose whole text equals
     * text, or null if there is none.
     */
    static TextView withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return (TextView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = withText(((ViewGroup) v).getChildAt(i), text);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    private static String token() {
        return SpUtils.getString(MainApplication.mContext, "token", "");
    }

    /**
     * Writes a solid red w×h PNG into the cache dir and returns its file Uri, so picker and crop
     * code read a real image.
     */
    private static Uri photo(int w, int h) throws IOException {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.RED);
        File f = File.createTempFile("photo", ".png", MainApplication.mContext.getCacheDir());
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void type(Activity a, int id, String s) {
        ((EditText) a.findViewById(id)).setText(s);
    }

    private static void saved() {
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The reset lets the next saved() wait for a fresh toast instead of passing on this one.
        ShadowToast.reset();
    }

    /** Turns a wheel as a finger does, so the linked wheels follow. */
    private static void spin(NumberPicker wheel, int value) {
        // setValueInternal with notify true fires the value-change listener, which setValue does
        // not, so the dependent wheels refill.
        ReflectionHelpers.callInstanceMethod(wheel, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    static NumberPicker[] wheels(Dialog d) {
        // Descends through the last child of each group until it reaches a row whose first child
        // is a NumberPicker. The first three children of that row are taken as the wheels.
        ViewGroup row = (ViewGroup) d.findViewById(android.R.id.content);
        while (!(row.getChildAt(0) instanceof NumberPicker)) {
            row = (ViewGroup) row.getChildAt(row.getChildCount() - 1);
        }
        return new NumberPicker[]{(NumberPicker) row.getChildAt(0), (NumberPicker) row.getChildAt(1), (NumberPicker) row.getChildAt(2)};
    }

    @Test
    public void personalCentreShowsServerDataAndPushDot() throws Exception {
        String phone = loggedInShop();
        Map<String, String> avatar = new HashMap<>();
        avatar.put("dn", "");
        avatar.put("token", token());
        // The avatar is uploaded straight through the API before MainActivity opens, so the head
        // image shown must come from the server.
        avatar.put("img", ShopInfoActivity.BASE64_HEAD + ImageUtils.bitmapToString(photo(80, 80).getPath()));
        RetrofitHelper.getInstance().changeUserInfo(avatar).blockingFirst();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PushChannel.deliverMessage(main, "t", "新消息");
        quiet();
        assertFalse("a push before the personal tab was opened keeps the shop logged in", token().isEmpty());
        personalTab(main);
        ImageView head = main.findViewById(R.id.head_circle_img);
        waitFor(() -> head.getDrawable() instanceof BitmapDrawable);
        assertEquals("未认证", text(main, R.id.tv_isCheck));
        // The default shop name is 商户 followed by the phone from index 7 on.
        assertEquals("商户" + phone.substring(7), text(main, R.id.et_shop_name));
        View dot = main.findViewById(R.id.info_point);
        assertEquals(View.GONE, dot.getVisibility());
        // After certification is set on the server, a second push must show the dot and refresh
        // the status to 认证通过.
        SERVER.setCertification(phone, 1, null);
        PushChannel.deliverMessage(main, "t", "新消息");
        waitFor(() -> dot.getVisibility() == View.VISIBLE && text(main, R.id.tv_isCheck).equals("认证通过"));
    }

    @Test
    public void avatarFromAlbumIsCroppedUploadedAndShown() throws Exception {
        loggedInShop();
        ShopInfoActivity info = Robolectric.buildActivity(ShopInfoActivity.class).setup().get();
        info.findViewById(R.id.select_head).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), "从相册上传").performClick();
        ImagePickerActivity picker = follow(info, ImagePickerActivity.class);
        Intent get = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // The system picker's answer is a 400×200 photo, delivered to the image picker as its
        // ACTION_GET_CONTENT result.
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(photo(400, 200)));
        answer(info, picker);
        Bitmap shown = ((BitmapDrawable) ((ImageView) info.findViewById(R.id.head_img)).getDrawable()).getBitmap();
        // The shown head is 300 wide, and the image the server stores is 300 high, so the 400×200
        // photo ends up at 300 in both checks.
        assertEquals(300, shown.getWidth());
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        String img = RetrofitHelper.getInstance().getUserInfo("", token()).blockingFirst().getData().getImg();
        try (InputStream in = new URL(img).openStream()) {
            assertEquals(300, BitmapFactory.decodeStream(in).getHeight());
        }
    }

    @Test
    public void avatarFromCameraIsUploadedAndShown() throws Exception {
        loggedInShop();
        ShopInfoActivity info = Robolectric.buildActivity(ShopInfoActivity.class).setup().get();
        info.findViewById(R.id.select_head).performClick();
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "拍照").performClick();
        ImagePickerActivity picker = follow(info, ImagePickerActivity.class);
        Intent shoot = shadowOf(picker).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shoot.getAction());
        // The file name is the last segment of this output Uri; the copy below places the photo
        // under that name in the picker's cache path.
        Uri out = shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // the camera app writes its shot where the picker's content Uri points
        Files.copy(new File(photo(90, 160).getPath()).toPath(),
                new File(picker.getIntent().getStringExtra("cachePath"), out.getLastPathSegment()).toPath());
        // A null result intent is passed because the shot is read from the output location, not
        // from the returned data.
        shadowOf(picker).receiveResult(shoot, Activity.RESULT_OK, null);
        answer(info, picker);
        // The 90×160 shot likewise ends up 300 high on screen before it is uploaded.
        assertEquals(300, ((BitmapDrawable) ((ImageView) info.findViewById(R.id.head_img)).getDrawable()).getBitmap().getHeight());
        waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void shopNameAddressLocationAndIntroAreSavedAndShown() {
        String phone = loggedInShop();
        ShopInfoActivity info = Robolectric.buildActivity(ShopInfoActivity.class).setup().get();
        // Shop info loads asynchronously; the default name starting with 商户 marks that it has
        // arrived.
        waitFor(() -> text(info, R.id.tv_shop_name).startsWith("商户"));

        info.findViewById(R.id.jump_shop_name).performClick();
        ShopNameActivity name = follow(info, ShopNameActivity.class);
        waitFor(() -> text(name, R.id.et_shop_name).equals("商户" + phone.substring(7)));
        // This name has 12 characters; the info screen later shows its first 10 followed by "...".
        type(name, R.id.et_shop_name, "老街手工面馆西湖总店二号");
        name.findViewById(R.id.tv_save).performClick();
        answer(info, name);
        saved();

        info.findViewById(R.id.jump_shop_address).performClick();
        ShopAddressActivity address = follow(info, ShopAddressActivity.class);
        // The area data used by the picker loads asynchronously and must be present before the
        // dialog opens.
        waitFor(() -> SelectAreaUtil.mAddressBean != null);
        address.findViewById(R.id.select_address).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        NumberPicker[] w = wheels(picker);
        // Wheel values 2, 1 and 1 select the entries shown below as 浙江省-宁波市-鄞州区, which the server
        // stores as area 330212.
        spin(w[0], 2);
        spin(w[1], 1);
        spin(w[2], 1);
        withText(picker.getWindow().getDecorView(), "完成").performClick();
        type(address, R.id.more_address, "中山路1号");
        address.findViewById(R.id.tv_save).performClick();
        answer(info, address);
        saved();

        info.findViewById(R.id.jump_shop_location).performClick();
        MoreAddressActivity location = follow(info, MoreAddressActivity.class);
        type(location, R.id.et_shop_location, "鄞州万达广场");
        type(location, R.id.et_lat, "29.82");
        type(location, R.id.et_lng, "121.56");
        location.findViewById(R.id.btn_confirm).performClick();
        answer(info, location);
        saved();

        info.findViewById(R.id.jump_shop_introduce).performClick();
        ShopIntroduceActivity intro = follow(info, ShopIntroduceActivity.class);
        type(intro, R.id.et_shop_introduce, "手工面条，每日现做，欢迎光临");
        intro.findViewById(R.id.tv_save).performClick();
        answer(info, intro);
        saved();
        // Long values are cut on this screen: the 12-character name and the 14-character intro
        // each show 10 characters plus "...".
        assertEquals("老街手工面馆西湖总店...", text(info, R.id.tv_shop_name));
        assertEquals("浙江省-宁波市-鄞州区", text(info, R.id.tv_shop_address));
        assertEquals("手工面条，每日现做，...", text(info, R.id.tv_shop_introduce));

        // A fresh screen reloads from the server and shows the full name, address, location and
        // intro.
        ShopInfoActivity again = Robolectric.buildActivity(ShopInfoActivity.class).setup().get();
        waitFor(() -> text(again, R.id.tv_shop_introduce).equals("手工面条，每日现做，欢迎光临"));
        assertEquals("老街手工面馆西湖总店二号", text(again, R.id.tv_shop_name));
        assertEquals("浙江省-宁波市-鄞州区", text(again, R.id.tv_shop_address));
        assertEquals("鄞州万达广场", text(again, R.id.tv_shop_location));
        UserInfoModel.DataBean d = RetrofitHelper.getInstance().getUserInfo("", token()).blockingFirst().getData();
        assertEquals("330212", d.getArea());
        assertEquals("中山路1号", d.getAddr());
    }

    @Test
    public void nameAndIntroEditorsKeepTheirLengthLimits() {
        String phone = loggedInShop();
        ShopNameActivity name = Robolectric.buildActivity(ShopNameActivity.class).setup().get();
        waitFor(() -> text(name, R.id.et_shop_name).equals("商户" + phone.substring(7)));
        // 31 characters is one over the 30 limit, so save toasts and the editor stays open.
        type(name, R.id.et_shop_name, new String(new char[31]).replace('\0', '店'));
        name.findViewById(R.id.tv_save).performClick();
        assertEquals("最大字数30", ShadowToast.getTextOfLatestToast());
        assertFalse(name.isFinishing());

        ShopIntroduceActivity intro = Robolectric.buildActivity(ShopIntroduceActivity.class).setup().get();
        InputConnection keyboard = intro.findViewById(R.id.et_shop_introduce).onCreateInputConnection(new EditorInfo());
        // Text committed through an input connection goes through the editor's limits. 401 ASCII
        // letters are cut to 400, while 250 Chinese characters are cut to 200 and the counter
        // reads 200/200.
        keyboard.commitText(new String(new char[401]).replace('\0', 'a'), 1);
        assertEquals(400, text(intro, R.id.et_shop_introduce).length());
        // Clearing first means the second commit is measured on an empty field.
        type(intro, R.id.et_shop_introduce, "");
        keyboard.commitText(new String(new char[250]).replace('\0', '字'), 1);
        assertEquals(200, text(intro, R.id.et_shop_introduce).length());
        assertEquals("200/200", text(intro, R.id.remain_word));
        // the server's intro is set as this is, leaving the caret at 0
        type(intro, R.id.et_shop_introduce, new String(new char[250]).replace('\0', '文'));
        assertEquals(200, text(intro, R.id.et_shop_introduce).length());
    }

    @Test
    public void shopScreensBearAFailingServer() {
        loggedInShop();
        // Both loading and saving user info fail. Each editor must still open, and saving the name
        // must report 保存失败 instead of crashing.
        SERVER.failing.add("v1/user/user-info");
        SERVER.failing.add("v1/user/save-info");
        ShopInfoActivity info = Robolectric.buildActivity(ShopInfoActivity.class).setup().get();
        info.findViewById(R.id.jump_shop_address).performClick();
        follow(info, ShopAddressActivity.class);
        info.findViewById(R.id.jump_shop_introduce).performClick();
        follow(info, ShopIntroduceActivity.class);
        info.findViewById(R.id.jump_shop_name).performClick();
        ShopNameActivity name = follow(info, ShopNameActivity.class);
        type(name, R.id.et_shop_name, "新店名");
        name.findViewById(R.id.tv_save).performClick();
        answer(info, name);
        waitFor(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
