/*
 * Serializable request naming only the receiving endpoint and a pageSize.
 */
package com.valvirex.vulture.rest.model.req;

import java.io.Serializable;

public class ImPullAllUnreadReq implements Serializable {

    public byte toEpType;
    public long toEpId;
    public int pageSize;
}
