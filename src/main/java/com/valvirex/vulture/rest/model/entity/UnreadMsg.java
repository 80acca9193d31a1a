/*
 * Serializable record of one message between two endpoints, with the same fields as ImSendMsgReq
 * except pushContent, plus msgId and sendTime.
 */
package com.valvirex.vulture.rest.model.entity;

import java.io.Serializable;

public class UnreadMsg implements Serializable {

    public byte fromEpType;
    public long fromEpId;
    public byte toEpType;
    public long toEpId;
    public int mediaType;
    public int seq;
    public long msgId;
    public long sendTime;
    public String msgContent;

    /**
     * Wraps msgContent in single quotes, so an empty string shows as '' and null shows as 'null'.
     */
    @Override
    public String toString() {
        return "UnreadMsg{" +
                "fromEpType=" + fromEpType +
                ", fromEpId=" + fromEpId +
                ", toEpType=" + toEpType +
                ", toEpId=" + toEpId +
                ", mediaType=" + mediaType +
                ", seq=" + seq +
                ", msgId=" + msgId +
                ", sendTime=" + sendTime +
                ", msgContent='" + msgContent + '\'' +
                '}';
    }
}
