/*
 * Login answer whose extend map stays null until decodeExtendContent runs. Callers must call it
 * after the response is decoded and before getExtendMap.
 */
package com.valvirex.android.rest.model;

import com.google.gson.Gson;
import com.valvirex.android.rest.model.json.LoginRespExtend;

/**
 * The answer to a login. extendContent is JSON text that decodeExtendContent turns into the
 * extend map.
 */
public class LoginResponse {

    private String securityKey;
    private UserProfile userProfile;
    private String extendContent;
    private double balance;
    /**
     * Marked transient so that Gson and Java serialization skip it; only decodeExtendContent fills
     * it.
     */
    private transient LoginRespExtend extendMap;

    public String getSecurityKey() {
        return securityKey;
    }

    public double getBalance() {
        return balance;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public void decodeExtendContent() {
        // Null content leaves the map null; malformed JSON makes Gson throw.
        extendMap = extendContent == null ? null : new Gson().fromJson(extendContent, LoginRespExtend.class);
    }

    public LoginRespExtend getExtendMap() {
        return extendMap;
    }

    @Override
    public String toString() {
        return "LoginResponse{userProfile=" + userProfile + ", extendContent=" + extendContent + '}';
    }
}
