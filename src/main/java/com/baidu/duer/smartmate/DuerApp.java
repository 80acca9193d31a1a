/*
 * Holds app-wide settings in one shared instance. useClientIdAuth is a constant, so callers that
 * branch on it always take the user-token path.
 */
package com.baidu.duer.smartmate;

/**
 * The DuerOS part of the app.
 */
public class DuerApp {

    private static final DuerApp INSTANCE = new DuerApp();

    public static DuerApp getInstance() {
        return INSTANCE;
    }

    /**
     * Whether requests name the app by its client id instead of the user's access token. This app
     * signs its users in, so it sends their token.
     */
    public boolean useClientIdAuth() {
        return false;
    }
}
