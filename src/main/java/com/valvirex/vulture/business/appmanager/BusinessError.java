package com.valvirex.vulture.business.appmanager;

/**
 * 业务错误
 * 除 http resp-code 外的 retcode
 */
public class BusinessError extends BaseError {
    /**
     * Thrown when the HTTP status is fine but the body's retcode is not. It carries retcode and
     * retdesc.
     */
    public BusinessError(int errCode, String errMsg) {
        super(errCode, errMsg);
    }
}
