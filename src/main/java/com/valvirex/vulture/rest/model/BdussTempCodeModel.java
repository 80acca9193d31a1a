/*
 * Serializable holder for the bdussTempCode string; isEmpty reports true when it is null or
 * zero-length.
 */
package com.valvirex.vulture.rest.model;

import android.text.TextUtils;

import java.io.Serializable;

public class BdussTempCodeModel implements Serializable {
    /**
     * bd sdk 传递的 临时 code
     */
    public String bdussTempCode;


    public boolean isEmpty(){
        return TextUtils.isEmpty(bdussTempCode);
    }



}
