/*
 * Subscribes a Retrofit observable on the IO scheduler, delivers results on the Android main
 * thread and passes them to a ResponseCall. ApiAction1 throws NetError or BusinessError inside
 * onNext, and RxJava sends an exception thrown there to the error action, so these reach
 * callThrowable just like transport failures.
 */
package com.valvirex.vulture.business.appmanager;

import com.valvirex.vulture.audio.ApiUris;

import java.util.HashMap;
import java.util.logging.Logger;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * call 封装
 */
public class HttpCallHelp {
    private static final Logger LOGGER = Logger.getLogger("HttpCallHelp");


    public static Subscription getHttpResponse(Observable observable, final ResponseCall responseCall) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ApiAction1() {
                    @Override
                    public void callResponse(ResponseEntity responseEntity) {
                        LOGGER.info("responseEntity--->"+responseEntity.toString());
                        responseCall.callResponse(responseEntity);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LOGGER.info("Throwable--->"+throwable);
                        responseCall.callThrowable(throwable);
                    }
                });
    }

    /**
     * Builds a new map on each call, so callers can add their own keys without affecting other
     * requests.
     */
    public static HashMap<String, Object> getPublicParams() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("securityKey", ApiUris.getSecurityKey());
        return params;
    }
}
