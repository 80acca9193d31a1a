/*
 * Immutable name and values; the array is kept as passed, not copied.
 */
package com.valvirex.android.rest.model;

/**
 * A statistics event with its values, posted on the bus.
 */
public class StatEvent {

    private final String name;
    private final String[] values;

    public StatEvent(String name, String[] values) {
        this.name = name;
        this.values = values;
    }
}
