/*
 * Checks each Retrofit response in two stages. A non-2xx HTTP code throws NetError, then a body
 * whose resOk is false throws BusinessError. Only a body that passes both checks reaches
 * callResponse, which subclasses override.
 */
package com.valvirex.vulture.business.appmanager;

import retrofit2.Response;

import rx.functions.Action1;

/**
 * 统一处理 response-code 及 retcode
 */
public class ApiAction1<T> implements Action1<Response<ResponseEntity<T>>> {
    @Override
    public void call(Response<ResponseEntity<T>> response) {
        if(!response.isSuccessful()){ //如果 http-code 错误
            throw new NetError(response.code(), response.message());
        }
        ResponseEntity<T> entity = response.body();
        if (!entity.resOk()) {
            throw new BusinessError(entity.getRetcode(), entity.getRetdesc());
        }
        callResponse(entity);


    }

    protected void callResponse(ResponseEntity<T> responseEntity){

    }
}
