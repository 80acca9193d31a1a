/*
 * Carries one flag, newuser, and prints itself as LoginRespExtend{newuser=true} or
 * LoginRespExtend{newuser=false}.
 */
package com.valvirex.android.rest.model.json;

/**
 * The decoded extend content of a LoginResponse.
 */
public class LoginRespExtend {

    public boolean newuser;

    @Override
    public String toString() {
        return "LoginRespExtend{newuser=" + newuser + '}';
    }
}
