/*
 * Holds one volatile call flag for other threads to read; isActive declares RemoteException but
 * never throws it.
 */
package com.valvirex.vulture.service;

import android.os.RemoteException;

/**
 * Whether a call is going on; the call screen sets it.
 */
public class CallService {

    private volatile boolean active;

    public boolean isActive() throws RemoteException {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
