package com.valvirex.vulture.business.appmanager;

/**
 * 网络错误
 * http resp-code 错误
 */
public class NetError extends BaseError {
    /**
     * errCode is the HTTP status. BaseResponseCall acts only on 401 and 410.
     */
    public NetError(int errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
