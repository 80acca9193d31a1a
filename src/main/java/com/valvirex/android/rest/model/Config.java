/*
 * Read-only device settings; the position stays as raw text and has to be decoded separately.
 */
package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A device's settings. nemoPosition holds a ConfigNemoPosition as JSON text.
 */
public class Config implements Serializable {

    private boolean disableReminderIncall;
    private String nemoPosition;

    public boolean isDisableReminderIncall() {
        return disableReminderIncall;
    }

    /**
     * Returns the raw JSON text rather than a ConfigNemoPosition, and may be null.
     */
    public String getNemoPosition() {
        return nemoPosition;
    }
}
