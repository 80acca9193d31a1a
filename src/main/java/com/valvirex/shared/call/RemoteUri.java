/*
 * generateUri joins the id and the lower-case kind name, so id 42 with HARD gives "42@hard".
 * toString gives the same text, and a null type throws.
 */
package com.valvirex.shared.call;

import com.valvirex.shared.DeviceType;

/**
 * The address of a call endpoint: its id and kind, written as "id@kind".
 */
public class RemoteUri {

    private final String id;
    private final DeviceType type;

    public RemoteUri(String id, DeviceType type) {
        this.id = id;
        this.type = type;
    }

    public static String generateUri(String id, DeviceType type) {
        return id + "@" + type.name().toLowerCase();
    }

    @Override
    public String toString() {
        return generateUri(id, type);
    }
}
