/*
 * Runs a network request described by a NetBuilder, with subclasses supplying the concrete request
 * object through getRequestBuilder. The asynchronous excute checks connectivity, the URL and POST
 * params. It then serves a cached result, optionally followed by a fresh load, or goes straight to
 * the network, reporting through the NetResultCallBack methods doBefore, doSuccess or doError,
 * doProgress and doAfter. Bodies are run through the builder's parser when one is set, and
 * non-null results are written back to NetCachManager under the request's key. excute_sync blocks
 * and returns a SyncResponse instead of calling back.
 */
package com.baidu.duer.net.request;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.InflateException;

import com.baidu.duer.net.NetTool;
import com.baidu.duer.net.builder.NetBuilder;
import com.baidu.duer.net.builder.NetPostBuilder;
import com.baidu.duer.net.cache.NetCachManager;
import com.baidu.duer.net.result.ErrorResult;
import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;
import com.baidu.duer.net.utils.ExceptionUtil;
import com.baidu.duer.net.utils.NetUtil;
import com.h.a.a.b_2;
import com.h.a.a.f.h_2;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Netrequest represents the {@link NetTool} request behavior,
 * responsible for creating, requesting, parsing and outputting.
 * Request parameters and methods are defined by the user in the
 * construction of requirements, for interface params meet basic
 * network requests. Callers can specify tag, RequestCode, etc.
 */
public abstract class NetRequest implements RequestInter {
    /**
     * Supplies the request code, cache flags, parser and URL read throughout the request
     * lifecycle.
     */
    protected NetBuilder netBuilder = null;

    public NetRequest(NetBuilder netBuilder) {
        this.netBuilder = netBuilder;

        // Runs on every construction, so each new request object re-applies these three
        // millisecond values (10000, 15000, 10000).
        b_2.a().b(10000, TimeUnit.MILLISECONDS);
        b_2.a().c(15000, TimeUnit.MILLISECONDS);
        b_2.a().a(10000, TimeUnit.MILLISECONDS);
    }

    /**
     * Perform a network request.
     * {@link NetResultCallBack} will be called back.
     *
     * @param callBack
     */
    @Override
    public void excute(final NetResultCallBack callBack) {
        final ErrorResult result = checkValidity();
        // doBefore always comes first, even when validation then fails.
        callBack.doBefore(netBuilder.getRequestCode());
        // On a validation failure no request is sent; the caller gets doError and doAfter straight
        // away.
        if (result != ErrorResult.TYPE_RIGHT) {
            callBack.doError(netBuilder.getRequestCode(), result.getCode(),
                    result.getMsg());
            callBack.doAfter(netBuilder.getRequestCode());
        } else {
            final h_2 requestCall = getRequestBuilder();
            if (netBuilder.isNeedCache()) {
                // The value from requestCall.c().b() is the cache key, both for this lookup and
                // for the write in excuteRequest.
                com.h.a.a.h.b_2.b("===============================cache url ============="
                        + requestCall.c().b());
                NetCachManager.getInstance().getSerial(netBuilder.getTag(),
                        requestCall.c().b(),
                        new NetCachManager.ReadCacheDataCallBack() {

                            @Override
                            public void returnCacheData(Object obj) {
                                // A null object is treated as a miss, so the request goes to the
                                // network.
                                if (obj != null) {
                                    com.h.a.a.h.b_2.b("=======cache url ============= data loaded from cache");
                                    // The boolean is true here and false in excuteRequest, which
                                    // tells callers whether data came from cache or network.
                                    callBack.doSuccess(
                                            netBuilder.getRequestCode(), true, obj);
                                    callBack.doAfter(netBuilder.getRequestCode());
                                    // With forceLoadAfterCache, the callback gets a second
                                    // doSuccess and doAfter pair once the network load finishes,
                                    // so callers must accept two results.
                                    if (netBuilder.isForceLoadAfterCache()) {
                                        com.h.a.a.h.b_2.b("=======forceLoadAfterCache======");
                                        excuteRequest(requestCall, callBack);
                                    } else
                                        requestCall.e();

                                } else {
                                    com.h.a.a.h.b_2.b("=======cache data timeout ============= data loaded from net");
                                    excuteRequest(requestCall, callBack);
                                }
                            }
                        });
            } else {
                excuteRequest(requestCall, callBack);
            }
        }
    }

    /**
     * Binds the request to a callback that turns network events into NetResultCallBack calls, all
     * tagged with the builder's request code.
     */
    private void excuteRequest(final h_2 requestCall,
                               final NetResultCallBack callBack) {
        requestCall.b(new com.h.a.a.b.b_2() {
            @Override
            public void onError(Call call, Exception ex) {
                // NetUtil.getErrorCodeAndMsg turns the exception into the code and message passed
                // on.
                ErrorResult errorResult = NetUtil.getErrorCodeAndMsg(ex);
                callBack.doError(netBuilder.getRequestCode(),
                        errorResult.getCode(), errorResult.getMsg());

            }

            @Override
            public void onResponse(Object obj) {
                // Null comes from a missing response or body, or from a parser returning null;
                // both are reported as TYPE_PASE_ERROR.
                if (obj == null) {
                    callBack.doError(netBuilder.getRequestCode(),
                            ErrorResult.TYPE_PASE_ERROR.getCode(), ErrorResult.TYPE_PASE_ERROR.getMsg());
                } else {
                    callBack.doSuccess(netBuilder.getRequestCode(), false, obj);
                    // The parsed object, not the raw body, is stored, so a later cache hit hands
                    // doSuccess the same type of value.
                    if (netBuilder.isNeedCache()) {
                        String key = requestCall.c().b();
                        NetCachManager.getInstance()
                                .asyn_putObject(key, obj);
                    }
                }
            }

            @Override
            public Object parseNetworkResponse(Response response) throws Exception {
                String s = null;
                // Returning null here sends onResponse down its parse-error branch.
                if(response == null || response.body() == null)
                    return s;
                // Taken before the body is read so the reported time reflects arrival, not
                // parsing.
                long arrivedResponseTime = response.receivedResponseAtMillis();
                // An OkHttp body can be read only once, so the string is kept and reused for
                // logging and parsing.
                s = response.body().string();
                if (NetTool.getInstance().isDebug()) {
                    com.h.a.a.h.b_2.b("===================start=========================");
                    com.h.a.a.h.b_2.b("okhttp:::+ request:::" + requestCall.c().toString());
                    com.h.a.a.h.b_2.b("=================continue========================");
                    com.h.a.a.h.b_2.b("okhttp:::+ response:::" + s);
                    com.h.a.a.h.b_2.b("====================end==========================");
                }

                if (netBuilder.getParser() != null) {
                    // The arrival time reaches the callback only when a parser is set.
                    callBack.arrivedResponseTime(arrivedResponseTime);
                    return netBuilder.getParser().parse(s);
                }
                return s;
            }


            @Override
            public void onAfter() {
                super.onAfter();
                // For network loads, doAfter is issued from this hook rather than from onError or
                // onResponse.
                callBack.doAfter(netBuilder.getRequestCode());
            }

            @Override
            public void inProgress(float progress) {
                super.inProgress(progress);
                // The cast truncates, so a progress of 0.456 reports 45.
                callBack.doProgress(netBuilder.getRequestCode(),
                        (int) (progress * 100));
            }
        });

    }

    /**
     * Perform the network request that blocks the current thread.
     * {@link NetResultCallBack} will not be called back.
     * Instead, {@link SyncResponse} is returned, and parser (
     * {@link com.baidu.duer.net.parser.Parser}) construct result
     * 执行阻塞当前线程的网络请求.
     * {@link NetResultCallBack}不会被回调.
     * 返回给{@link SyncResponse}, parser
     * ( {@link com.baidu.duer.net.parser.Parser})结构结果的解析服务
     */
    @Override
    public SyncResponse excute_sync() {
        // With caching on, this returns the cached string marked as cache and makes no network
        // call, so the write further down is reached only with caching off.
        final h_2 requestCall = getRequestBuilder();
        String key = requestCall.c().b();
        SyncResponse response = new SyncResponse();
        if (netBuilder.isNeedCache()) {
            response.setData(NetCachManager.getInstance().getString(key));
            response.setCache(true);
            return response;
        }
        try {
            // Blocks the calling thread until the response arrives.
            Response httpResponse = getRequestBuilder().d();
            String htmlResult = httpResponse.body().string();
            if (NetTool.getInstance().isDebug()) {
                com.h.a.a.h.b_2.b("===================start=========================");
                com.h.a.a.h.b_2.b("okhttp:::+ request:::"
                        + getRequestBuilder().c().toString());
                com.h.a.a.h.b_2.b("=================continue========================");
                com.h.a.a.h.b_2.b("okhttp:::+ response:::" + htmlResult);
                com.h.a.a.h.b_2.b("====================end==========================");
            }
            // An empty body returns a SyncResponse whose data was never set.
            if (!TextUtils.isEmpty(htmlResult)) {
                if (netBuilder.isNeedCache()) {
                    NetCachManager.getInstance().asyn_putObject(key,
                            htmlResult);
                }
                response.setData(htmlResult);
                // Without a parser the data is the raw string; with one it is replaced by the
                // parsed result.
                if (netBuilder.getParser() == null)
                    return response;
                response.setData(netBuilder.getParser().parse(htmlResult));
                return response;
            } else {
                return response;
            }
        } catch (IOException e) {
            // Failures are logged only in debug mode and then fall through to a null return, so
            // callers must handle both null and an empty SyncResponse.
            if (NetTool.getInstance().isDebug())
                Log.e("NetRequest", ExceptionUtil.getExceptionMsg(e));
        } catch (Exception e) {
            if (NetTool.getInstance().isDebug())
                Log.e("NetRequest", ExceptionUtil.getExceptionMsg(e));
        }
        return null;
    }

    @TargetApi(8)
    private ErrorResult checkValidity() {
        try {
            Context context = NetTool.getInstance().getContext();
            boolean networkAvailable = NetUtil
                    .isNetworkAvailable(context);
            if (!networkAvailable) {
                return ErrorResult.TYPE_NET_NOT_CONNECT;
            }
        } catch (InflateException e) {
            // An InflateException from the connectivity check is reported as a missing
            // network-status permission.
            return ErrorResult.TYPE_NET_STATUS_NOT_PERMISSION;
        }
        boolean matches = Patterns.WEB_URL.matcher(netBuilder.getUrl()).matches();
        if (!matches) {
            return ErrorResult.TYPE_URL_INVALID;
        }
        // Only POST builders need params; a non-null but empty value passes.
        if (netBuilder instanceof NetPostBuilder) {
            if (((NetPostBuilder) netBuilder).getParams() == null) {
                return ErrorResult.TYPE_PARAM_EMPTY;
            }
        }
        return ErrorResult.TYPE_RIGHT;
    }

    /**
     * 子类实现 组装请求参数，由其子类定制
     */
    protected abstract h_2 getRequestBuilder();

}
