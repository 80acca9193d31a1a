/*
 * One private flag with no setter, so a new instance reports false until the field is filled.
 */
package com.baidu.duer.smartmate.protocol.dlp.remoteDlp.bean;

/**
 * The DLP proxy's answer to server_status: whether the device is online.
 */
public class ServerStatus {

    private boolean deviceStatus;

    public boolean getDeviceStatus() {
        return deviceStatus;
    }
}
