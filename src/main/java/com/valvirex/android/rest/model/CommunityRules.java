/*
 * Name and boolean value of one right. It has setters but no getters here, and is Serializable.
 */
package com.valvirex.android.rest.model;

import java.io.Serializable;

/**
 * One named right of a circle member, such as "PRIVACY".
 */
public class CommunityRules implements Serializable {

    private String authName;
    private boolean authValue;

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public void setAuthValue(boolean authValue) {
        this.authValue = authValue;
    }
}
