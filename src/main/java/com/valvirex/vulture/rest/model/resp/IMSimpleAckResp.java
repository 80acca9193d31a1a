/*
 * Serializable reply with an opResult string and an err string.
 */
package com.valvirex.vulture.rest.model.resp;

import java.io.Serializable;

public class IMSimpleAckResp implements Serializable {

    public String opResult;
    public String err;
}
