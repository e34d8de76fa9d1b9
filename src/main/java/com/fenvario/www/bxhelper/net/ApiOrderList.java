/*
 * Retrofit interface for the order list endpoint. All three methods POST form-encoded fields to
 * order/list and return an RxJava Observable of OrderListModel. They share dn, token, page and
 * per-page, and differ only in the filter they add: a creation time range, a bill id, or a
 * rec_state value. The same three methods also appear in ApiService, and the base URL that applies
 * depends on the Retrofit instance that creates this interface.
 */
package com.fenvario.www.bxhelper.net;

import com.fenvario.www.bxhelper.model.OrderListModel;

import io.reactivex.Observable;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiOrderList {
    /**
     * 出货单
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
}
