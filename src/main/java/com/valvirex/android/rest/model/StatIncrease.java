/*
 * Immutable counter key and step.
 */
package com.valvirex.android.rest.model;

/**
 * A statistics counter step, posted on the bus.
 */
public class StatIncrease {

    private final String key;
    private final int count;

    public StatIncrease(String key) {
        // The single-argument form uses a step of 1.
        this(key, 1);
    }

    public StatIncrease(String key, int count) {
        this.key = key;
        this.count = count;
    }
}
