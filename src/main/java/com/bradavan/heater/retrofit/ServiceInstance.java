package com.bradavan.heater.retrofit;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.moshi.MoshiConverterFactory;

/**
 * Builds Service proxies against one base URL: the system property heater.api when set, else the
 * cloud's own. The trailing slash matters, because Retrofit
 * resolves relative paths like "new/user/login" against it.
 */
public class ServiceInstance {
    private static Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
            .baseUrl(System.getProperty("heater.api", "https://api.cloud-service.example/index.php/"))
            .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
            .addConverterFactory(MoshiConverterFactory.create());

    private static OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();

    public static Service createService() {
        // The builders are shared statics, so each call adds another StethoInterceptor to the same
        // OkHttp builder. The interceptor list grows by one per call.
        retrofitBuilder.client(okHttpClientBuilder.addNetworkInterceptor(new StethoInterceptor()).build());
        Retrofit retrofit = retrofitBuilder.build();
        return retrofit.create(Service.class);
    }
}
