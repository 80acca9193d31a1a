/*
 * Carries a non-2xx HTTP status and its parsed error body; as an IOException it travels through
 * the same throws clauses as network failures.
 */
package com.valvirex.vulture.service;

import com.valvirex.android.rest.model.RestMessage;

import java.io.IOException;

/**
 * A server's error answer: its HTTP status and body.
 */
public class RestException extends IOException {

    final int status;
    final RestMessage message;

    RestException(int status, RestMessage message) {
        super("HTTP " + status + " " + message);
        this.status = status;
        this.message = message;
    }
}
