/*
 * Builds and keeps the single ApiService used for calls against Constant.HOST. getInstance lazily
 * constructs an ApiRetrofit under a lock. That object sets up an OkHttp client with a disk cache,
 * a cache-rewriting interceptor, fixed timeouts and an in-memory cookie jar, then asks Retrofit
 * for the ApiService proxy. MainApplication.mContext must be set before the first call, because
 * both the cache directory and the network checks read it.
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

public class RetrofitHelper {
    private static final Object MONITOR = new Object();
    private static ApiService instance;

    public static ApiService getInstance() {
        // The whole null check runs under MONITOR, so concurrent first calls build only one client
        // and one cache.
        synchronized (MONITOR) {
            if (instance == null) {
                instance = new ApiRetrofit().getApiService();
            }
            return instance;
        }
    }

    static class ApiRetrofit {
        private String baseUrl = Constant.HOST;
        private ApiService apiService;

        /**
         * When offline, the request is rewritten to accept cached responses up to 365 days stale
         * with max-age 0; when online, it goes out unchanged. Connectivity is checked a second
         * time after proceed to choose the response headers.
         */
        Interceptor REWRITE_CACHE_CONTROL_INTERCEPTOR = chain -> {
            int maxAge=0;
            int maxStale=365;
            CacheControl.Builder builder = new CacheControl.Builder();
            CacheControl   control = builder.maxAge(maxAge, TimeUnit.SECONDS)
                    .maxStale(maxStale, TimeUnit.DAYS)
                    .build();
            Request request = chain.request();
            if (!NetworkConnectionUtils.isNetworkConnected(MainApplication.mContext)){
                request = request.newBuilder()
                        .cacheControl(control)
                        .build();
            }
            Response originalResponse = chain.proceed(request);
            if (NetworkConnectionUtils.isNetworkConnected(MainApplication.mContext)) {
                return originalResponse.newBuilder()
                        .header("Cache-Control", "public ,max-age=" + maxAge)
                        .removeHeader("Pragma")
                        .build();
            } else{
                // Seven days in seconds: 60 * 60 * 24 * 7 = 604800.
                int maxTime = 60 * 60 * 24 * 7;
                return originalResponse.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + maxTime)
                        .build();
            }
        };

        //缓存文件位于应用缓存目录下的HttpCache
        ApiRetrofit() {
            File httpCacheDir = new File(MainApplication.mContext.getCacheDir(), "HttpCache");
            long cacheSize = 50 * 1024 * 1024; //50Mib
            // Once the directory grows past 50 * 1024 * 1024 = 52,428,800 bytes, OkHttp's cache
            // evicts the least recently used entries.
            Cache cache = new Cache(httpCacheDir, cacheSize);
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(REWRITE_CACHE_CONTROL_INTERCEPTOR)
                    .cache(cache)
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .writeTimeout(15, TimeUnit.SECONDS)
                    .retryOnConnectionFailure(true)
                    .cookieJar(new CookieJar() {
                        // One list serves every host and path. Each response that sets cookies
                        // replaces the whole list, and every request sends the latest list
                        // whatever its URL. The list lives only in memory, so it is empty again
                        // after the process restarts.
                        private List<Cookie> mCookies = new ArrayList<>();
                        @Override
                        public void saveFromResponse(@NonNull HttpUrl url, @NonNull List<Cookie> cookies) {
                            mCookies = cookies;
                        }

                        @Override
                        public List<Cookie> loadForRequest(@NonNull HttpUrl url) {
                            return mCookies;
                        }
                    })
                    .build();
            // Retrofit rejects a baseUrl that does not end in a slash, and Constant.HOST ends in
            // v1/. Responses are parsed by MyGsonConverterFactory, and each method's Observable
            // comes from the RxJava2 adapter.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(okHttpClient)
                     .addConverterFactory(MyGsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
            apiService = retrofit.create(ApiService.class);
        }

        private ApiService getApiService() {
            return apiService;
        }
    }
}
