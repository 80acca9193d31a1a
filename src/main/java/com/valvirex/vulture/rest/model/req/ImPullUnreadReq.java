/*
 * Serializable paged request for one sender-receiver pair, set by startMsgId and pageSize.
 */
package com.valvirex.vulture.rest.model.req;

import java.io.Serializable;

public class ImPullUnreadReq implements Serializable {

    public long startMsgId;
    public byte fromEpType;
    public long fromEpId;
    public byte toEpType;
    public long toEpId;
    public int pageSize;
}
