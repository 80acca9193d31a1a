/*
 * Builds Retrofit clients for any base URL that all use one shared OkHttpClient, decode bodies
 * with Gson and return calls wrapped for RxJava.
 */
package com.valvirex.vulture.utils.retrofit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit instances of the app: JSON through Gson, calls as RxJava 1 Observables.
 */
public class RetrofitFactory {

    /**
     * Every Retrofit built here uses this one client, so they share its connection pool and
     * dispatcher.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Retrofit createAppManagerRetrofitApi(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(CLIENT)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }
}
