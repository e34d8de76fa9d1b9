/*
 * Declares the Retrofit endpoints for login and user profile, bank cards, SMS and captcha, bills,
 * charts, orders, messages, push switches, areas, version checks and cooperatives. Every method is
 * a form-encoded POST that returns an RxJava Observable of a model class. Every method except
 * changeUserInfo, which takes a field map, sends dn as its first field, and most also send a
 * token. RetrofitHelper builds an instance against Constant.HOST, so each path here is relative to
 * that base and must not start with a slash, or Retrofit would resolve it from the host root.
 */
package com.fenvario.www.bxhelper.net;

import com.fenvario.www.bxhelper.model.AccountDetailModel;
import com.fenvario.www.bxhelper.model.AccountModel;
import com.fenvario.www.bxhelper.model.AddressModel;
import com.fenvario.www.bxhelper.model.AppUpdateModel;
import com.fenvario.www.bxhelper.model.AreaNameBeanModel;
import com.fenvario.www.bxhelper.model.BankListModel;
import com.fenvario.www.bxhelper.model.CertificationBankModel;
import com.fenvario.www.bxhelper.model.ChangePasswordModel;
import com.fenvario.www.bxhelper.model.ChartModel;
import com.fenvario.www.bxhelper.model.CooperativeModel;
import com.fenvario.www.bxhelper.model.CreateAccountModel;
import com.fenvario.www.bxhelper.model.ForgetPassWordModel;
import com.fenvario.www.bxhelper.model.InfoAuthenticationModel;
import com.fenvario.www.bxhelper.model.LoginModel;
import com.fenvario.www.bxhelper.model.LogoutModel;
import com.fenvario.www.bxhelper.model.MyInfoModel;
import com.fenvario.www.bxhelper.model.NoticeListModel;
import com.fenvario.www.bxhelper.model.OrderListDayModel;
import com.fenvario.www.bxhelper.model.OrderListModel;
import com.fenvario.www.bxhelper.model.OrderTimeModel;
import com.fenvario.www.bxhelper.model.OrderTotalModel;
import com.fenvario.www.bxhelper.model.QRModel;
import com.fenvario.www.bxhelper.model.RegisterModel;
import com.fenvario.www.bxhelper.model.SmsCodeModel;
import com.fenvario.www.bxhelper.model.UpLoadHeadModel;
import com.fenvario.www.bxhelper.model.UpdateModel;
import com.fenvario.www.bxhelper.model.UserInfoModel;

import io.reactivex.Observable;

import java.util.Map;

import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Several endpoints share one path with different fields. order/list serves the date-range list,
 * the bill-id detail and the rec_state list. area/areas is called with level as an int for
 * AreaNameBeanModel and as a String for AddressModel, so these requests differ only in their
 * fields. Paging field names also vary: bill/list, order/listday and message/messages send
 * pageCount, while order/list sends per-page, and page numbers are always sent as Strings.
 * getQRCodeUrl and getPhone both parse into QRModel, and changePassword, getNoticeSwitch and
 * joinCooperativeOrNot share ChangePasswordModel.
 */
public interface ApiService {
    //登陆login
    @FormUrlEncoded
    @POST("user/login")
    Observable<LoginModel> getLogin(@Field("dn") String imei,
                                    @Field("username") String userName,
                                    @Field("password") String passWord,
                                    @Field("dnType") String dnType,
                                    @Field("dnName") String dnName);

    //获取用户信息userInfo
    @FormUrlEncoded
    @POST("user/user-info")
    Observable<UserInfoModel> getUserInfo(@Field("dn") String imei,
                                          @Field("token") String token);

    //个人中心头像上传,手机号在里面被修改
    @FormUrlEncoded
    @POST("user/save-info")
    Observable<UpLoadHeadModel> changeUserInfo(@FieldMap Map<String,String> fields);

    //退出登录
    @FormUrlEncoded
    @POST("user/logout")
    Observable<LogoutModel> logoutApp(@Field("dn") String imei);

    //修改密码
    @FormUrlEncoded
    @POST("user/reset-password")
    Observable<ChangePasswordModel> changePassword(@Field("dn") String imei,
                                                   @Field("passwordOld") String passwordOld,
                                                   @Field("passwordNew") String passwordNew);

    //认证银行卡
    @FormUrlEncoded
    @POST("user/authen")
    Observable<CertificationBankModel> certificationBank(@Field("dn") String imei,
                                                         @Field("token") String token,
                                                         @Field("bank") String bankCode,
                                                         @Field("card_num") String bankNumber,
                                                         @Field("card_holder") String cardHolder,
                                                         @Field("card_from") String cardFrom);

    //获取银行卡列表
    @FormUrlEncoded
    @POST("user/bank-list")
    Observable<BankListModel> getBankList(@Field("dn") String imei,
                                          @Field("token") String token);

    //获取二维码
    @FormUrlEncoded
    @POST("user/qrcode")
    Observable<QRModel> getQRCodeUrl(@Field("dn") String imei,
                                     @Field("token") String token);

    //获取手机号
    @FormUrlEncoded
    @POST("user/get-phone")
    Observable<QRModel> getPhone(@Field("dn") String imei,
                                     @Field("token") String token);

    // 忘记密码
    @FormUrlEncoded
    @POST("user/forget-password")
    Observable<ForgetPassWordModel> getForgetPassword(
            @Field("dn") String dn,
            @Field("username") String phone,
            @Field("password") String password,
            @Field("code") String code);

    //注册
    @FormUrlEncoded
    @POST("user/signup")
    Observable<RegisterModel> registerBean(@Field("dn") String dn,
                                           @Field("username") String phone,
                                           @Field("password") String password,
                                           @Field("code") String code,
                                           @Field("area") String area,
                                           @Field("dnType") String dnType,
                                           @Field("dnName") String dnName);
    //获取短信验证码，短信验证码接口
    @FormUrlEncoded
    @POST("notice/sms-code")
    Observable<SmsCodeModel> smscodemodel(@Field("dn") String dn,
                                          @Field("phone") String phone,
                                          @Field("verifyCode") String verifyCode,
                                          @Field("val_token") String val_token);

    //查看账户列表
    @FormUrlEncoded
    @POST("bill/list")
    Observable<AccountModel> getAccountList(@Field("dn") String imei,
                                            @Field("token") String token,
                                            @Field("page") String pageNum,
                                            @Field("pageCount") String pageCount);

    //查看账户详情
    @FormUrlEncoded
    @POST("bill/detail")
    Observable<AccountDetailModel> getAccountDetail(@Field("dn") String imei,
                                                    @Field("token") String token,
                                                    @Field("bill_id") int bill_id);

    //申请账户
    @FormUrlEncoded
    @POST("bill/create")
    Observable<CreateAccountModel> getCreateAccount(@Field("dn") String imei,
                                                    @Field("token") String token);

    //chart byDay
    @FormUrlEncoded
    @POST("count/counts-day")
    Observable<ChartModel> getChartData(@Field("dn") String imei,
                                        @Field("token") String token,
                                        @Field("t1") String timeStart,
                                        @Field("t2") String timeEnd);
    //chart byMonth
    @FormUrlEncoded
    @POST("count/counts-month")
    Observable<ChartModel> getChartDataMonth(@Field("dn") String imei,
                                             @Field("token") String token,
                                             @Field("t1") String timeStart,
                                             @Field("t2") String timeEnd);
    /**
     * 存款明细 (存在订单详情关联)
     */
    @FormUrlEncoded
    @POST("order/listday")
    Observable<OrderListDayModel> getOrderListDay(@Field("dn") String dn,
                                                  @Field("token") String token,
                                                  @Field("page") String page,
                                                  @Field("pageCount") String pageCount,
                                                  @Field("t1") String startTime,
                                                  @Field("t2") String endTime);
    /**
     * 出货单 (存在订单详情关联)
     */
    @FormUrlEncoded
    @POST("order/list")
    Observable<OrderListModel> getOrderList(@Field("dn") String dn,
                                            @Field("token") String token,
                                            @Field("page") String page,
                                            @Field("per-page") String pageCount,
                                            @Field("start_ctime") String startTime,
                                            @Field("end_ctime") String endTime);

    /**
     * 订单统计
     */
    @FormUrlEncoded
    @POST("order/count")
    Observable<OrderTotalModel> getOrderTotalNum(@Field("dn") String dn,
                                                 @Field("token") String token,
                                                 @Field("t1") String t1,
                                                 @Field("t2") String t2);

    /**
     * 存款时间段
     */
    @FormUrlEncoded
    @POST("order/time")
    Observable<OrderTimeModel> getOrderTime(@Field("dn") String dn,
                                            @Field("token") String token);

    /**
     * 出货单详情
     */
    @FormUrlEncoded
    @POST("order/list")
    Observable<OrderListModel> getOrderItemListDetail(@Field("dn") String dn,
                                                      @Field("token") String token,
                                                      @Field("page") String page,
                                                      @Field("per-page") String pageCount,
                                                      @Field("bill_id") int billId);

    /**
     * 未出货单详情
     */
    @FormUrlEncoded
    @POST("order/list")
    Observable<OrderListModel> getOrderWeiListDetail(@Field("dn") String dn,
                                                     @Field("token") String token,
                                                     @Field("page") String page,
                                                     @Field("per-page") String pageCount,
                                                     @Field("rec_state") int rec_state);

    /**
     * 消息中心 myinfo
     */
    @FormUrlEncoded
    @POST("message/messages")
    Observable<MyInfoModel> getMyInfo(@Field("dn") String dn,
                                      @Field("token") String token,
                                      @Field("page") String page,
                                      @Field("pageCount") String pageCount);

    /**
     * 更新消息状态
     */
    @FormUrlEncoded
    @POST("message/update")
    Observable<UpdateModel> updateInfo(@Field("dn") String dn,
                                       @Field("token") String token,
                                       @Field("msgid") String msgid,
                                       @Field("stat") String stat);
    //消息推送开关
    @FormUrlEncoded
    @POST("message/switchs")
    Observable<NoticeListModel> getNoticeList(@Field("dn") String dn,
                                               @Field("token") String token);

    //消息上下架
    @FormUrlEncoded
    @POST("message/down")
    Observable<ChangePasswordModel> getNoticeSwitch(@Field("dn") String dn,
                                                    @Field("token") String token,
                                                    @Field("msgtype") int msgtype,
                                                    @Field("receive") int receive);
    /**
     * 信息认证*/
    @FormUrlEncoded
    @POST("site/captcha")
    Observable<InfoAuthenticationModel> infoAuthentication(@Field("dn") String dn);

    //AreaNameBean
    @FormUrlEncoded
    @POST("area/areas")
    Observable<AreaNameBeanModel> areaNameBean(@Field("dn") String dn,
                                               @Field("level") int level);

    //AreaAddressBean
    @FormUrlEncoded
    @POST("area/areas")
    Observable<AddressModel> getAddressList(@Field("dn") String dn,
                                            @Field("level") String level);
    //版本更新
    @FormUrlEncoded
    @POST("site/version")
    Observable<AppUpdateModel> getAppUpdate(@Field("dn") String dn,
                                            @Field("serverVersion")String serverVersion);

    //获取合作社列表
    @FormUrlEncoded
    @POST("user/com-list")
    Observable<CooperativeModel> getCooperative(@Field("dn") String dn,
                                                    @Field("token") String token);

    //合作社状态变更
    @FormUrlEncoded
    @POST("user/update-stat")
    Observable<ChangePasswordModel> joinCooperativeOrNot(@Field("dn") String dn,
                                                         @Field("token") String token,
                                                         @Field("cid") String id,
                                                         @Field("type") String switchStat);

}
