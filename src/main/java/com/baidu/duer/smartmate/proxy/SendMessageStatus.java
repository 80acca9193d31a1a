/*
 * Two values that are passed to ISendMessageHandler.onStatus along with the message text.
 */
package com.baidu.duer.smartmate.proxy;

/**
 * How sending a message ended: taken by the server, or not known to be.
 */
public enum SendMessageStatus {
    SUCCESS,
    UNKNOWN
}
