/*
 * A single callback that receives each device message as plain text.
 */
package com.baidu.duer.smartmate.proxy;

/**
 * A message from the device, on the main thread.
 */
public interface IMessageListener {

    void onMessage(String message);
}
