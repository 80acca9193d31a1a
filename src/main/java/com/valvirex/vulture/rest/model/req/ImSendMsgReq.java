/*
 * Serializable send request: both endpoints, a mediaType code, a seq number, the message content
 * and pushContent.
 */
package com.valvirex.vulture.rest.model.req;

import java.io.Serializable;

public class ImSendMsgReq implements Serializable {

    public byte fromEpType;
    public long fromEpId;
    public byte toEpType;
    public long toEpId;
    public int mediaType;
    public int seq;
    public String msgContent;
    public String pushContent;
}
