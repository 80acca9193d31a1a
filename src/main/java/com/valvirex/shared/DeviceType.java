/*
 * Two endpoint kinds; RemoteUri writes their names in lower case, as soft or hard.
 */
package com.valvirex.shared;

/**
 * The kind of an endpoint: the app (soft) or a nemo device (hard).
 */
public enum DeviceType {
    SOFT, HARD
}
