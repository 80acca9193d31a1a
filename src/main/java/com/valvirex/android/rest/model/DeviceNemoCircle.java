/*
 * Read-only holder that pairs a UserDevice with its admin's name and privacy flag. Being
 * Serializable, it can travel inside a serialized NemoCircle.
 */
package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A device's membership in a circle, with its privacy state and the admin's name.
 */
public class DeviceNemoCircle implements Serializable {

    private UserDevice device;
    private String adminDisplayName;
    private boolean privacy;

    public UserDevice getDevice() {
        return device;
    }

    public String getAdminDisplayName() {
        return adminDisplayName;
    }

    public boolean getPrivacy() {
        return privacy;
    }

    @Override
    public String toString() {
        // Leaves adminDisplayName out of the text.
        return "DeviceNemoCircle{device=" + device + ", privacy=" + privacy + '}';
    }
}
