/*
 * Builds one Retrofit service for the order-list host, lazily, and hands that same instance to
 * every caller. getInstance creates an ApiRetrofit under a lock. Its constructor sets up an OkHttp
 * client with a disk cache, fixed timeouts, an in-memory cookie list and a cache-rewriting
 * interceptor, then lets Retrofit create the ApiOrderList proxy. The interceptor and the cookie
 * list belong to that one client, so every call through the service shares them.
 */
package com.fenvario.www.bxhelper.net;

import android.support.annotation.NonNull;

import com.fenvario.www.bxhelper.MainApplication;
import com.fenvario.www.bxhelper.constant.Constant;
import com.fenvario.www.bxhelper.utils.NetworkConnectionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.MyGsonConverterFactory;

/**
 * @desc 用于数据请求 设计为单例模式
 */

public class RetrofitOrderList {

    /**
     * The lock makes the null check and the creation a single step, so two threads calling at once
     * still get one service, one client and one cache.
     */
    public static ApiOrderList getInstance() {
        synchronized (MONITOR) {
            if (instance == null) {
                instance = new ApiRetrofit().getApiService();
            }
            return instance;
        }
    }

    /**
     * Null until the first getInstance call; only getInstance assigns it, and only while it is
     * null.
     */
    private static ApiOrderList instance;

    private static final Object MONITOR = new Object();

    /**
     * Configures OkHttp and Retrofit once. MainApplication.mContext must be set before the first
     * getInstance call, because the cache directory comes from it.
     */
    static class ApiRetrofit {

        private ApiOrderList apiService;

        /*url连接*/
        private String baseUrl = Constant.HOST_ORDER;

        ApiRetrofit() {

            //先得到缓存路径 (its own folder: RetrofitHelper's cache uses "HttpCache")
            File cacheFile = new File(MainApplication.mContext.getCacheDir(),"HttpCacheOrderList");
            //在配置OKhttp请求时加上此行代码
            Cache cache = new Cache(cacheFile, 50 * 1024 * 1024);//50M缓存

            // The interceptor field is an instance initializer, so it is already set when the
            // constructor body reads it here. The cache limit of 50 * 1024 * 1024 comes to
            // 52,428,800 bytes.
            OkHttpClient httpClient = new okhttp3.OkHttpClient.Builder()

                    .addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)/*添加应用拦截器*/

                    .cache(cache)
                    .connectTimeout(10000, TimeUnit.MILLISECONDS)
                    .readTimeout(15000, TimeUnit.MILLISECONDS)
                    .writeTimeout(15000, TimeUnit.MILLISECONDS)

                    .retryOnConnectionFailure(true)
                    .cookieJar(new CookieJar() {
                        // Holds only the list from the latest saveFromResponse call, since each
                        // save replaces it whole. Every later request, to any URL, sends that
                        // list.
                        private List<Cookie> mCookies = new ArrayList<>();

                        @Override
                        public void saveFromResponse(@NonNull HttpUrl httpUrl, @NonNull List<Cookie> list) {
                            mCookies = list;
                        }

                        @Override
                        public List<Cookie> loadForRequest(@NonNull HttpUrl httpUrl) {
                            return mCookies;
                        }
                    })
                    .build();

            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(httpClient)
                    .addConverterFactory(MyGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            // Retrofit builds ApiOrderList as a proxy whose calls run on httpClient. Bodies are
            // parsed by MyGsonConverterFactory, and the methods may return RxJava 2 types.
            apiService = retrofit.create(ApiOrderList.class);

        }

        private ApiOrderList getApiService() {
            return apiService;
        }


        /**
         * @desc 设置缓存的类
         * <p>
         * 应用拦截器：
         * 无网络时强制使用缓存；有网络时正常发起请求。
         * <p>
         * "Cache-Control", "public, only-if-cached," + maxStale    使用缓存，不发生请求
         * <p>
         * "Cache-Control", "public ,max-age=0"           不使用缓存，发生网络请求
         * <p>
         * Cache-Control和Expires作用一致，都是指明当前资源的有效期，控制浏览器是否直接从浏览器缓存取数据还是重新发请求到服务器取数据。
         * <p>
         * Cache-Control的max-age=[秒]  优先级高于Expires
         * <p>
         * max-stale=[秒]        忽略缓存过期的时间，我这里是7d,也就是缓存过期了7天后再取一次。
         */
        Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = chain -> {

            // max-age 0 with max-stale 365 days lets the cache answer with any stored response up
            // to a year past its expiry. This control is applied only when offline.
            CacheControl.Builder cacheBuilder = new CacheControl.Builder();
            cacheBuilder.maxAge(0, TimeUnit.SECONDS);
            cacheBuilder.maxStale(365, TimeUnit.DAYS);
            CacheControl cacheControl = cacheBuilder.build();

            Request request = chain.request();

            if (!NetworkConnectionUtils.isNetworkConnected(MainApplication.mContext)) {
                // Offline, the request itself carries that control, so OkHttp's cache can answer
                // it without the network.
                request = request.newBuilder().cacheControl(cacheControl).build();
            }

            Response originalResponse = chain.proceed(request);
            // Connectivity is read a second time after the call, so the header chosen below
            // reflects the state when the response arrives, not when the request left.
            if (NetworkConnectionUtils.isNetworkConnected(MainApplication.mContext)) {
                //有网络的时候统一设置为不使用缓存
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public ,max-age=" + 0)
                        .removeHeader("Pragma")
                        .build();
            } else {
                // 60 * 60 * 24 * 7 is 604,800 seconds, the value written as max-stale on responses
                // returned while offline.
                return originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 60 * 60 * 24 * 7)
                        .build();
            }
        };


    }


}
