/*
 * Stand-in for the RxBus event bus library (com.hwangjr.rxbus), which no registry serves:
 * only the members the app calls.
 */
package com.hwangjr.rxbus;

public class RxBus {

    private static Bus bus;

    public static synchronized Bus get() {
        if (bus == null) {
            bus = new Bus();
        }
        return bus;
    }
}
