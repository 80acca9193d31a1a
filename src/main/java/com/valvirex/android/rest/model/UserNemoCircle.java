/*
 * Serializable wrapper around one UserProfile, so it can sit inside a serialized NemoCircle.
 */
package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * A user's membership in a circle.
 */
public class UserNemoCircle implements Serializable {

    private UserProfile user;

    public UserProfile getUser() {
        return user;
    }
}
