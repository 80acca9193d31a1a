/*
 * Carries a numeric code with the message so callers can branch on it; it is unchecked, so no
 * method needs to declare it.
 */
package com.valvirex.vulture.business.appmanager;

/**
 * An error of an app-service request: code is the HTTP status (NetError) or the retcode
 * (BusinessError), the message its text.
 */
public class BaseError extends RuntimeException {

    public final int code;

    public BaseError(int errCode, String errMsg) {
        super(errMsg);
        this.code = errCode;
    }
}
