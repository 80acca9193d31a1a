/*
 * A typed result callback: onSuccess with the result, or onError with a numeric code and its
 * message.
 */
package com.baidu.duer.smartmate.out.oauth;

/**
 * The answer of a request that has a result.
 */
public interface IResponseWithParamCallback<T> {

    void onSuccess(T result);

    void onError(long errorCode, String errorMessage);
}
