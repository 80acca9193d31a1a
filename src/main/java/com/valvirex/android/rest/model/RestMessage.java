/*
 * Read-only error body: a numeric code plus a text meant for display.
 */
package com.valvirex.android.rest.model;

/**
 * The body of a server error answer.
 */
public class RestMessage {

    private int errorCode;
    private String userMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getUserMessage() {
        return userMessage;
    }

    @Override
    public String toString() {
        // Includes both fields, so logs show the code next to its message.
        return "RestMessage{errorCode=" + errorCode + ", userMessage=" + userMessage + '}';
    }
}
