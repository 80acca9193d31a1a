/*
 * Immutable pair set by the constructor; the volume is stored as given, with no clamping to 0..1.
 */
package com.valvirex.android.rest.model;

/**
 * The far end's ring volume (0..1); ack is true when it answers a request.
 */
public class RemoteVolume {

    private boolean ack;
    private float volume;

    public RemoteVolume(boolean ack, float volume) {
        this.ack = ack;
        this.volume = volume;
    }

    public boolean isAck() {
        return ack;
    }

    public float getVolume() {
        return volume;
    }
}
