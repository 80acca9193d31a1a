/*
 * Result of one request: a checked entity, or any failure.
 */
package com.valvirex.vulture.business.appmanager;

public interface ResponseCall<T> {
    void callResponse(ResponseEntity<T> response);

    void callThrowable(Throwable throwable);
}
