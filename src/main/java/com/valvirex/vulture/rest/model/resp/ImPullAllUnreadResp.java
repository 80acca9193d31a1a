/*
 * Serializable response for the receiving endpoint, with a seq number and unread items grouped per
 * sender.
 */
package com.valvirex.vulture.rest.model.resp;

import com.valvirex.vulture.rest.model.entity.ImUnreadItem;

import java.io.Serializable;
import java.util.List;

public class ImPullAllUnreadResp implements Serializable {

    public byte toEpType;
    public long toEpId;
    public int seq;
    public List<ImUnreadItem> unreadItems;

    /**
     * Prints unreadItems through List.toString, so each ImUnreadItem.toString appears inline; a
     * null list prints as null.
     */
    @Override
    public String toString() {
        return "ImPullAllUnreadResp{" +
                "toEpType=" + toEpType +
                ", toEpId=" + toEpId +
                ", seq=" + seq +
                ", unreadItems=" + unreadItems +
                '}';
    }
}
