/*
 * Declares the app-store endpoints as Retrofit calls that emit the whole Response wrapping a
 * ResponseEntity, so ApiAction1 can check both the HTTP code and the retcode. The query maps carry
 * the shared parameters, such as the security key. The two installApp overloads post to the same
 * path.
 */
package com.valvirex.vulture.business.appmanager;

import com.valvirex.vulture.rest.model.resp.AppAddedListResp;
import com.valvirex.vulture.rest.model.resp.AppListResp;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * 应用商城网络请求
 */

public interface AppManageApi {
    String APPLIST = "appservice/applist";
    String ALREADY = "appservice/applist/already";
    String APPINSTALL = "appservice/install";
    @GET(APPLIST)
    Observable<Response<ResponseEntity<AppListResp>>> getAppList(@QueryMap Map<String, Object> parameters);

    @GET(ALREADY)
    Observable<Response<ResponseEntity<AppAddedListResp>>> getAppAddedList(@QueryMap Map<String, Object> parameters);

    /**
     * Form variant: package name and operate are sent as url-encoded fields.
     */
    @POST(APPINSTALL)
    @FormUrlEncoded
    Observable<Response<ResponseEntity<AppListResp>>> installApp(@QueryMap Map<String, Object> parameters,@Field("package")String packechName,@Field("operate")String operate);

    /**
     * JSON variant, used by AppManagerModel. The body is sent as-is, with its own JSON content
     * type.
     */
    @Headers("Content-type:application/json;charset=UTF-8")
    @POST(APPINSTALL)
    Observable<Response<ResponseEntity<AppListResp>>> installApp(@QueryMap Map<String, Object> parameters,@Body RequestBody body);
}
