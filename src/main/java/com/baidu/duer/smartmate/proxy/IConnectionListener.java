/*
 * Three callbacks, one for each way the connection to the device can change.
 */
package com.baidu.duer.smartmate.proxy;

/**
 * The state of the connection to the device, on the main thread.
 */
public interface IConnectionListener {

    void onConnected();

    void onConnectionFailed();

    void onDisconnected();
}
