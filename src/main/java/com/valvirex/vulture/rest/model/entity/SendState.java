/*
 * Send-state codes: 0 delivered, 1 in transit, 2 failed, including failed HTTP calls.
 */
package com.valvirex.vulture.rest.model.entity;

public class SendState {

    //消息正常，接收方已经接收到消息
    public static final int MESSAGE_SEND_STATE_NORMAL = 0;
    //消息正在传输中
    public static final int MESSAGE_SEND_STATE_SENDING = 1;
    //消息发送失败，包括调用http接口等失败
    public static final int MESSAGE_SEND_STATE_FAILED = 2;
}
