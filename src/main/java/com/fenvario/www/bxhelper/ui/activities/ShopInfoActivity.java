/*
 * Lets the user view and edit a shop profile: picture, name, address, map location and
 * introduction. initView reads the stored token and device id once. Every request shares them, and
 * getUserInfo uses them to fill the rows from the server. Tapping a row opens either the image
 * picker or an editor activity for a result. onActivityResult then routes on the request code: it
 * sends the changed field through changeUserInfo and updates the row. Each upload reports the
 * server message as a toast, and most of them open a login dialog on code -4.
 */
package com.fenvario.www.bxhelper.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.fenvario.www.bxhelper.R;
import com.fenvario.www.bxhelper.model.UpLoadHeadModel;
import com.fenvario.www.bxhelper.model.UserInfoModel;
import com.fenvario.www.bxhelper.mvp.BaseActivity;
import com.fenvario.www.bxhelper.net.RetrofitHelper;
import com.fenvario.www.bxhelper.utils.IOSDialogUtil;
import com.fenvario.www.bxhelper.utils.ImageUtils;
import com.fenvario.www.bxhelper.utils.MessageUtils;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;
import com.fenvario.www.bxhelper.utils.SpUtils;
import com.fenvario.www.bxhelper.widgets.ActionSheetDialog;
import com.fenvario.www.bxhelper.widgets.MyPickerDisplayer;
import com.lwkandroid.imagepicker.ImagePicker;
import com.lwkandroid.imagepicker.data.ImageBean;
import com.lwkandroid.imagepicker.data.ImagePickType;

import de.hdodenhof.circleimageview.CircleImageView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView back;

    /**
     * Request codes for startActivityForResult. They must stay distinct because onActivityResult
     * picks its branch by them alone: 1 and 2 come back from the image picker, 3 to 6 from the
     * editor activities.
     */
    private final int SHOP_CAMERA_HEAD = 1;
    private final int SHOP_ALBUM_HEAD = 2;
    private final int SHOP_NAME_VALUE = 3;
    private final int SHOP_ADDRESS_VALUE = 4;
    private final int SHOP_LOCATION_VALUE = 5;
    private final int SHOP_INTRODUCE_VALUE = 6;
    private ConstraintLayout select_head;
    private CircleImageView head_img;
    private LinearLayout jump_shop_name,jump_shop_location,jump_shop_introduce,jump_shop_address;
    private TextView tv_shop_name,tv_shop_location,tv_shop_introduce,tv_shop_address;
    /**
     * Prefix joined to the image's Base64 text so the "img" parameter is sent as a JPEG data URI
     * string.
     */
    public static final String BASE64_HEAD = "data:image/jpeg;base64,";
    /**
     * Cache directory on external storage handed to both picker flows; set in initView before any
     * picker can be started.
     */
    private String cachePath;
    String token,deviceID;

    @Override
    protected void initView() {
        // Both values default to "" when nothing is stored; requests are still sent with them, and
        // the server's reply decides what happens.
        token = SpUtils.getString(this, "token", "");
        deviceID = SpUtils.getString(this, "ali_deviceId", "");
        cachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/mypics/photos/";

        select_head = findViewById(R.id.select_head);
        head_img = findViewById(R.id.head_img);
        jump_shop_name = findViewById(R.id.jump_shop_name);
        tv_shop_name = findViewById(R.id.tv_shop_name);
        jump_shop_location = findViewById(R.id.jump_shop_location);
        tv_shop_location = findViewById(R.id.tv_shop_location);
        jump_shop_introduce = findViewById(R.id.jump_shop_introduce);
        tv_shop_introduce = findViewById(R.id.tv_shop_introduce);
        jump_shop_address = findViewById(R.id.jump_shop_address);
        tv_shop_address = findViewById(R.id.tv_shop_address);

        back = findViewById(R.id.back);
        back.setOnClickListener(this);

        select_head.setOnClickListener(this);
        jump_shop_location.setOnClickListener(this);
        jump_shop_name.setOnClickListener(this);
        jump_shop_introduce.setOnClickListener(this);
        jump_shop_address.setOnClickListener(this);

        //获取用户信息
        if(!NetworkConnectionUtils.isConnected(this)){
            // When offline, nothing is loaded and nothing retries, so the rows keep their layout
            // defaults until the activity is opened again.
            MessageUtils.showShortToast(this,"您没有连接网络");
        }else{
            getUserInfo(deviceID,token);
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_shop_info;
    }

    /**
     * Offers camera or album; each item starts an ImagePicker whose result returns to
     * onActivityResult with SHOP_CAMERA_HEAD or SHOP_ALBUM_HEAD.
     */
    public void showGetPhoto() {
        new ActionSheetDialog(this)
                .builder()
                .setCancelable(false)
                .addSheetItem("拍照", ActionSheetDialog.SheetItemColor.BlueT,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                camera();
                            }
                        }
                )
                .addSheetItem("从相册上传", ActionSheetDialog.SheetItemColor.BlueT,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                album();
                            }
                        }
                )
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.select_head:
                showGetPhoto();
                break;
            case R.id.jump_shop_name:
                // The name, location and introduction editors get no extras; the introduction
                // editor loads its current text from the server itself.
                startActivityForResult(new Intent(ShopInfoActivity.this, ShopNameActivity.class),SHOP_NAME_VALUE);
                break;
            case R.id.jump_shop_location:
                startActivityForResult(new Intent(ShopInfoActivity.this, MoreAddressActivity.class),SHOP_LOCATION_VALUE);
                break;
            case R.id.jump_shop_introduce:
                startActivityForResult(new Intent(ShopInfoActivity.this, ShopIntroduceActivity.class),SHOP_INTRODUCE_VALUE);
                break;
            case R.id.jump_shop_address:
                // Passes the address row's current text to the editor.
                Intent intent = new Intent(ShopInfoActivity.this,ShopAddressActivity.class);
                intent.putExtra("address",tv_shop_address.getText().toString());
                startActivityForResult(intent,SHOP_ADDRESS_VALUE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SHOP_CAMERA_HEAD && resultCode == RESULT_OK) {
            // Only the first picked image is used; both picker flows are set to pick one.
            List<ImageBean> list = data.getParcelableArrayListExtra("ImageBeans");
            // The scaled bitmap serves both as a check that the file decodes and as the image
            // shown in the row. The upload string is built from the file path separately.
            Bitmap bm = ImageUtils.getSmallBitmap(list.get(0).getImagePath());
            // A file that cannot be read as an image is neither uploaded nor shown.
            if (bm == null) {
                return;
            }
            String base64 = BASE64_HEAD + ImageUtils.bitmapToString(list.get(0).getImagePath());
            // The upload starts before the new image is shown, and the row shows it whatever the
            // server answers.
            upLoadHeader(base64);
            head_img.setImageBitmap(bm);
        } else if (requestCode == SHOP_ALBUM_HEAD && resultCode == RESULT_OK) {
            if (null != data) {//判断是否选图
                List<ImageBean> list = data.getParcelableArrayListExtra("ImageBeans");
                Bitmap bm = ImageUtils.getSmallBitmap(list.get(0).getImagePath());
                if (bm == null) {
                    return;
                }
                String base64 = BASE64_HEAD + ImageUtils.bitmapToString(list.get(0).getImagePath());
                upLoadHeader(base64);
                head_img.setImageBitmap(bm);
            }
        }else if(requestCode == SHOP_NAME_VALUE && resultCode ==RESULT_OK){
            String shop_name = data.getStringExtra("shop_name");
            // A null or empty name skips both the upload and the row update. Longer names are cut
            // to 10 characters for display only; the full name is uploaded. For example,
            // "ABCDEFGHIJKL" (12 characters) shows as "ABCDEFGHIJ...".
            if(shop_name!=null && !"".equals(shop_name)){
                upLoadShopName(shop_name);
                String sb;
                if(shop_name.length()>10){
                    sb = shop_name.substring(0, 10) + "...";
                    tv_shop_name.setText(sb);
                }else{
                    sb = shop_name;
                    tv_shop_name.setText(sb);
                }
            }
        }else if(requestCode == SHOP_ADDRESS_VALUE && resultCode ==RESULT_OK){
            // The editor returns a display string plus province, city and area ids and a detail
            // line. Only the ids and the detail are uploaded; the row shows the display string as
            // given.
            String address = data.getStringExtra("shop_address");
            String province = data.getStringExtra("shop_province_id");
            String city = data.getStringExtra("shop_city_id");
            String area = data.getStringExtra("shop_area_id");
            String addr = data.getStringExtra("more_address");
            upLoadShopAddress(deviceID,token,province,city,area,addr);
            tv_shop_address.setText(address);
        }else if(requestCode == SHOP_LOCATION_VALUE && resultCode == RESULT_OK){
            String location = data.getStringExtra("shop_location");
            String lat = data.getStringExtra("lat");
            String lng = data.getStringExtra("lng");
            // Uploaded before the empty check, so the coordinates are sent even when no location
            // text came back; the row only changes for non-empty text.
            upLoadShopLocation(lat,lng,location);//上传经纬度，位置
            String sb;
            if(location!=null && !"".equals(location)){
                if(location.length()>10){
                    sb = location.substring(0, 10) + "...";
                    tv_shop_location.setText(sb);
                }else{
                    sb = location;
                    tv_shop_location.setText(sb);
                }
            }
        }else if(requestCode == SHOP_INTRODUCE_VALUE && resultCode == RESULT_OK){
            String shop_intro = data.getStringExtra("shop_intro");
            String sb;
            // The result comes from ShopIntroduceActivity's save button under "shop_intro"; its
            // cancel button sets no result, so this branch only runs after a save.
            upLoadShopIntro(shop_intro);//上传店铺简介
            if(shop_intro.length()>10){
                sb = shop_intro.substring(0, 10) + "...";
                tv_shop_introduce.setText(sb);
            }else{
                sb = shop_intro;
                tv_shop_introduce.setText(sb);
            }
        }
    }

    @SuppressLint("CheckResult")
    private void upLoadHeader(String imgStr){
        Map<String,String> params = new HashMap<>();
        params.put("dn",deviceID);
        params.put("token",token);
        params.put("img",imgStr);
        RetrofitHelper.getInstance().changeUserInfo(params)
                .compose(this.<UpLoadHeadModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpLoadHeadModel>() {
                    @Override
                    public void accept(UpLoadHeadModel model) throws Exception {
                        // Code 1 and every other code both show the server's message; unlike the
                        // other uploads, this one has no -4 login branch.
                        if(model.getCode()==1){
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Network or parsing failures show a fixed "save failed" toast instead of
                        // a server message.
                        Toast.makeText(ShopInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void upLoadShopName(String shopName){
        Map<String,String> params = new HashMap<>();
        params.put("dn",deviceID);
        params.put("token",token);
        params.put("name",shopName);
        RetrofitHelper.getInstance().changeUserInfo(params)
                .compose(this.<UpLoadHeadModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpLoadHeadModel>() {
                    @Override
                    public void accept(UpLoadHeadModel model) throws Exception {
                        if(model.getCode()==1){
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }else if(model.getCode() == -4){
                            IOSDialogUtil.LoginNot(ShopInfoActivity.this,deviceID);
                        }else{
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(ShopInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void upLoadShopAddress(String deviceid,String token,String province,String city,String area,String address){
        Map<String,String> params = new HashMap<>();
        params.put("dn",deviceid);
        params.put("token",token);
        params.put("province",province);
        params.put("city",city);
        params.put("area",area);
        params.put("addr",address);
        RetrofitHelper.getInstance().changeUserInfo(params)
                .compose(this.<UpLoadHeadModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpLoadHeadModel>() {
                    @Override
                    public void accept(UpLoadHeadModel model) throws Exception {
                        if(model.getCode()==1){
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }else if(model.getCode() == -4){
                            IOSDialogUtil.LoginNot(ShopInfoActivity.this,deviceID);
                        }else{
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(ShopInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void upLoadShopLocation(String lat,String lng,String map_location){
        Map<String,String> params = new HashMap<>();
        params.put("dn",deviceID);
        params.put("token",token);
        params.put("lat",lat);
        params.put("lng",lng);
        params.put("map_location",map_location);
        RetrofitHelper.getInstance().changeUserInfo(params)
                .compose(this.<UpLoadHeadModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpLoadHeadModel>() {
                    @Override
                    public void accept(UpLoadHeadModel model) throws Exception {
                        if(model.getCode()==1){
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }else if(model.getCode() == -4){
                            IOSDialogUtil.LoginNot(ShopInfoActivity.this,deviceID);
                        }else{
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(ShopInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void upLoadShopIntro(String intro){
        Map<String,String> params = new HashMap<>();
        params.put("dn",deviceID);
        params.put("token",token);
        params.put("info",intro);
        RetrofitHelper.getInstance().changeUserInfo(params)
                .compose(this.<UpLoadHeadModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UpLoadHeadModel>() {
                    @Override
                    public void accept(UpLoadHeadModel model) throws Exception {
                        if(model.getCode()==1){
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }else if(model.getCode() == -4){
                            IOSDialogUtil.LoginNot(ShopInfoActivity.this,deviceID);
                        }else{
                            Toast.makeText(ShopInfoActivity.this, model.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Toast.makeText(ShopInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @SuppressLint("CheckResult")
    private void getUserInfo(String deviceId,String token){
        RetrofitHelper.getInstance().getUserInfo(deviceId,token)
                .compose(this.<UserInfoModel>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<UserInfoModel>() {
                    @Override
                    public void accept(UserInfoModel model) throws Exception {
                        if(model.getCode()==1){
                            String img = model.getData().getImg();
                            if(!"".equals(img) && img!=null){
                                // Glide loads the picture URL asynchronously into the round image
                                // view.
                                Glide.with(ShopInfoActivity.this).load(img).asBitmap().into(head_img);
                            }
                            String shop_name = model.getData().getShop_name();
                            if(shop_name !=null && !"".equals(shop_name)){
                                tv_shop_name.setText(shop_name);
                            }
                            String address = model.getData().getProvince_name()
                                    +"-"+model.getData().getCity_name()+"-"+model.getData().getArea_name();
                            tv_shop_address.setText(address);
                            String locationDetail = model.getData().getMap_location();
                            if(locationDetail !=null && !"".equals(locationDetail)){
                                tv_shop_location.setText(locationDetail);
                            }
                            String shopIntro = model.getData().getShop_desc();
                            if(shopIntro !=null && !"".equals(shopIntro)){
                                tv_shop_introduce.setText(shopIntro);
                            }
                        }
                        // Checked separately from code 1, so a -4 reply shows the login dialog and
                        // leaves the rows untouched.
                        if(model.getCode() == -4){
                            IOSDialogUtil.LoginNot(ShopInfoActivity.this,deviceID);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A failed request leaves the rows as they are.
                    }
                });
    }

    /**
     * 本地相册选择图片
     */
    public void album() {
        // Square 1:1 crop at 300×300 pixels; the result returns under SHOP_ALBUM_HEAD.
        new ImagePicker()
                .pickType(ImagePickType.SINGLE) //设置选取类型:单选
                .maxNum(1)                      //设置最大选择数量
                .needCamera(true)               //是否需要在界面中显示相机入口
                .cachePath(cachePath)         //自定义缓存路径
                .doCrop(1, 1, 300, 300)        //裁剪,参数:aspectX,aspectY,outputX,outputY
                .displayer(new MyPickerDisplayer())    //自定义图片加载器
                .start(this, SHOP_ALBUM_HEAD);       //结果在onActivityResult中获取
    }

    /**
     * 打开系统相机拍照
     */
    public void camera() {
        // Same crop and cache settings as album(), but it goes straight to the camera and returns
        // under SHOP_CAMERA_HEAD.
        new ImagePicker()
                .pickType(ImagePickType.ONLY_CAMERA) //设置选取类型:拍照
                .maxNum(1)                           //设置最大选择数量
                .needCamera(true)                    //是否需要在界面中显示相机入口
                .cachePath(cachePath)              //自定义缓存路径
                .doCrop(1, 1, 300, 300)             //裁剪,参数:aspectX,aspectY,outputX,outputY
                .displayer(new MyPickerDisplayer())         //自定义图片加载器
                .start(this, SHOP_CAMERA_HEAD);        //结果在onActivityResult中获取
    }

}
