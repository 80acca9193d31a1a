/*
 * A plain holder for a request's settings, filled through chained setters and read by whatever
 * runs the request. Nothing is checked or copied here: url, params, headers, tag and parser stay
 * null until set, and the timeouts and request code stay 0. The param type starts as form, so a
 * post built on these settings sends a form unless string is chosen.
 */
package com.baidu.duer.net.builder;

import com.baidu.duer.net.config.ParamType;
import com.baidu.duer.net.parser.Parser;

import java.util.Map;

/**
 * Describes one GET request: url, query params, headers, tag, the request code handed back in
 * every callback, the parser (none gives the raw text), caching, and timeouts in ms (0 keeps the
 * defaults). Setters return the builder.
 */
public class NetBuilder {

    private int requestCode;
    private String url;
    private String tag;
    /**
     * The map the caller passed is kept as it is, so changes made to it after setParams still
     * reach the request.
     */
    private Map<String, String> params;
    /**
     * headers() returns this same map, not a copy.
     */
    private Map<String, String> headers;
    private Parser parser;
    private boolean needCache;
    private boolean forceLoadAfterCache;
    /**
     * All three timeouts are in milliseconds and set only together through setTimeouts.
     */
    private long connecttimeout;
    private long readtimeout;
    private long writetimeout;
    private ParamType paramType = ParamType.form;

    public int getRequestCode() {
        return requestCode;
    }

    public NetBuilder setRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public NetBuilder setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getTag() {
        return tag;
    }

    public NetBuilder setTag(String tag) {
        this.tag = tag;
        return this;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public NetBuilder setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    public Map<String, String> headers() {
        return headers;
    }

    public NetBuilder setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public Parser getParser() {
        return parser;
    }

    public NetBuilder setParser(Parser parser) {
        this.parser = parser;
        return this;
    }

    public boolean isNeedCache() {
        return needCache;
    }

    /** A cached result is answered first, and the network is then left alone. */
    public NetBuilder setNeedCache(boolean needCache) {
        this.needCache = needCache;
        return this;
    }

    public boolean isForceLoadAfterCache() {
        return forceLoadAfterCache;
    }

    /** With the cache on, the network is asked again after a cached result. */
    public NetBuilder setForceLoadAfterCache(boolean forceLoadAfterCache) {
        this.forceLoadAfterCache = forceLoadAfterCache;
        return this;
    }

    public long getConnecttimeout() {
        return connecttimeout;
    }

    public long getReadtimeout() {
        return readtimeout;
    }

    public long getWritetimeout() {
        return writetimeout;
    }

    /**
     * One call sets all three. To change only the read timeout, pass 0 for the other two, which
     * keeps their defaults.
     */
    public NetBuilder setTimeouts(long connect, long read, long write) {
        this.connecttimeout = connect;
        this.readtimeout = read;
        this.writetimeout = write;
        return this;
    }

    public ParamType paramType() {
        return paramType;
    }

    public NetBuilder setParamType(ParamType paramType) {
        // For a plain GET the params go into the url either way; the type matters for how a post
        // shapes its body.
        this.paramType = paramType;
        return this;
    }
}
