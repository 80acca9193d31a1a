/*
 * Serializable request from the from endpoint to the to endpoint, carrying ackList, a list of long
 * values.
 */
package com.valvirex.vulture.rest.model.req;

import java.io.Serializable;
import java.util.List;

public class ImAckMsgReq implements Serializable {

    public byte toEpType;
    public long toEpId;
    public byte fromEpType;
    public long fromEpId;
    public List<Long> ackList;
}
