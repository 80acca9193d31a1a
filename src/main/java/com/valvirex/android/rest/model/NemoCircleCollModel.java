/*
 * All three fields are set once by the constructor, and none of them has a getter in this class.
 */
package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A member of a circle as a contact list shows it: a nemo or a user.
 */
public class NemoCircleCollModel implements Serializable {

    public enum Type {
        NEMO, USER
    }

    private Type type;
    private UserDevice device;
    private boolean selected;

    public NemoCircleCollModel(Type type, UserDevice device, boolean selected) {
        this.type = type;
        this.device = device;
        this.selected = selected;
    }
}
