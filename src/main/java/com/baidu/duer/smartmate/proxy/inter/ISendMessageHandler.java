/*
 * A single callback that reports a SendMessageStatus together with a message string.
 */
package com.baidu.duer.smartmate.proxy.inter;

import com.baidu.duer.smartmate.proxy.SendMessageStatus;

/**
 * The outcome of sending a message, on the main thread.
 */
public interface ISendMessageHandler {

    void onStatus(SendMessageStatus status, String message);
}
