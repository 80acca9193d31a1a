/*
 * A mutable holder that a blocking request fills through its setters. data stays null and cache
 * stays false until they are set.
 */
package com.baidu.duer.net.result;

/**
 * The result of a blocking request: the raw or parsed data, and whether it came from the cache.
 */
public class SyncResponse {

    private Object data;
    private boolean cache;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public boolean isCache() {
        return cache;
    }

    public void setCache(boolean cache) {
        this.cache = cache;
    }
}
