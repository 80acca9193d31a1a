/*
 * Serializable send reply with the endpoint, seq and mediaType fields of ImSendMsgReq plus msgId
 * and sendTime.
 */
package com.valvirex.vulture.rest.model.resp;

import java.io.Serializable;

public class ImSendMsgResp implements Serializable {

    public long msgId;
    public long sendTime;
    public byte fromEpType;
    public long fromEpId;
    public int seq;
    public byte toEpType;
    public long toEpId;
    public int mediaType;

    /**
     * Prints the fields in a different order from their declarations, with msgId and sendTime
     * last.
     */
    @Override
    public String toString() {
        return "ImSendMsgResp{" +
                "fromEpType=" + fromEpType +
                ", fromEpId=" + fromEpId +
                ", toEpType=" + toEpType +
                ", toEpId=" + toEpId +
                ", mediaType=" + mediaType +
                ", seq=" + seq +
                ", msgId=" + msgId +
                ", sendTime=" + sendTime +
                '}';
    }
}
