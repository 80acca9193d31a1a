/*
 * Immutable pairing of whether a network is up with its type; both values are fixed at
 * construction and only read afterwards.
 */
package com.valvirex.shared.call;

/**
 * Whether the phone is online, and over which kind of network.
 */
public class NetworkState {

    public enum NetworkType {
        NONE, WIFI, MOBILE
    }

    private final boolean active;
    private final NetworkType type;

    public NetworkState(boolean active, NetworkType type) {
        this.active = active;
        this.type = type;
    }

    public boolean isActive() {
        return active;
    }

    public NetworkType getType() {
        return type;
    }
}
