/*
 * One request that either reports through a NetResultCallBack or blocks and returns a SyncResponse
 * with the data and its cache flag.
 */
package com.baidu.duer.net.request;

import com.baidu.duer.net.result.NetResultCallBack;
import com.baidu.duer.net.result.SyncResponse;

/**
 * One request: run with callbacks, or blocking.
 */
public interface RequestInter {

    void excute(NetResultCallBack callBack);

    SyncResponse excute_sync();
}
