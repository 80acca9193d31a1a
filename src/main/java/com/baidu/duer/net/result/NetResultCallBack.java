/*
 * The callbacks for one request. Each call carries the builder's request code, so one object can
 * serve several requests.
 */
package com.baidu.duer.net.result;

/**
 * What a request tells its caller, each with the builder's request code: doBefore, then doSuccess
 * or doError, then doAfter.
 */
public interface NetResultCallBack {

    void doBefore(int requestCode);

    /** fromCache is true for a result read from the cache. */
    void doSuccess(int requestCode, boolean fromCache, Object result);

    /** code and msg come from an {@link ErrorResult}. */
    void doError(int requestCode, int code, String msg);

    /**
     * This runs after either outcome, so undoing what doBefore started belongs here.
     */
    void doAfter(int requestCode);

    /** Upload progress of a form post, in percent. */
    void doProgress(int requestCode, int percent);

    /** When the response arrived (ms); called on the network thread when a parser is set. */
    void arrivedResponseTime(long time);
}
