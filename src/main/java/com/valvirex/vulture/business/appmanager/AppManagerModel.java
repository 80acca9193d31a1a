/*
 * Issues the app-store requests. Each method starts from the security-key map of HttpCallHelp,
 * adds its own parameters and starts the call through HttpCallHelp, so the results reach the given
 * ResponseCall on the main thread. Every subscription goes into one CompositeSubscription.
 * onDestroy unsubscribes them all, which stops pending callbacks; a CompositeSubscription that has
 * been unsubscribed also unsubscribes anything added later at once.
 */
package com.valvirex.vulture.business.appmanager;

import android.support.annotation.NonNull;

import com.valvirex.json.JsonUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.logging.Logger;

import rx.subscriptions.CompositeSubscription;

/**
 * 管理houtai请求
 */
public class AppManagerModel {
    /**
     * Values for the operate field of installOrDeleteApp.
     */
    public static final String INSTALL = "install";
    public static final String DELETE = "delete";

    private Logger LOGGER = Logger.getLogger("AppManagerModel");

    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();
    private AppManageApi appManageApi;

    public AppManagerModel() {
        this.appManageApi = ApiFactory.create(AppManageApi.class);
    }

    public void getStrictAppList(@NonNull int catagory, @NonNull int page, @NonNull long nemoId, final ResponseCall call) {
        HashMap<String, Object> params = HttpCallHelp.getPublicParams();
        params.put("nemoId", nemoId);
        params.put("page", page);
        params.put("catagory", catagory);
        mCompositeSubscription.add(HttpCallHelp.getHttpResponse(appManageApi.getAppList(params), call));
    }

    /**
     * nemoId and the security key go in the query, while appId, packageName and operate go in the
     * JSON body, for example {"appId":7,"packageName":"...","operate":"install"}.
     */
    public void installOrDeleteApp(long appId, @NonNull String packageName, @OperateType String operate, @NonNull long nemoId, final ResponseCall call) {
        HashMap<String, Object> params = HttpCallHelp.getPublicParams();
        params.put("nemoId", nemoId);
        HashMap<String, Object> requestBodyParams = new HashMap<>();
        requestBodyParams.put("appId", appId);
        requestBodyParams.put("packageName", packageName);
        requestBodyParams.put("operate", operate);
        String json = JsonUtils.toJson(requestBodyParams);
        JsonRequstBody jsonRequstBody = new JsonRequstBody(json);
        mCompositeSubscription.add(HttpCallHelp.getHttpResponse(appManageApi.installApp(params, jsonRequstBody), call));
    }

    /**
     * Here nemoId is a String, unlike the long in the other calls; either way it goes into the
     * query map.
     */
    public void getAppAddedList(String nemoId, final ResponseCall call) {

        HashMap<String, Object> params = HttpCallHelp.getPublicParams();
        params.put("nemoId", nemoId);
        mCompositeSubscription.add(HttpCallHelp.getHttpResponse(appManageApi.getAppAddedList(params), call));
    }

    public void onDestroy() {
        if (mCompositeSubscription != null) {
            mCompositeSubscription.unsubscribe();
        }
    }

    /**
     * 应用操作类型
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface OperateType {
    }
}
