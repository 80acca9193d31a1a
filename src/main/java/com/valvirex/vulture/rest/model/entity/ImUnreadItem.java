/*
 * Serializable record of the unread messages from one sender, identified by fromEpType and
 * fromEpId, with a count and the message strings; both pull-unread responses hold lists of these.
 */
package com.valvirex.vulture.rest.model.entity;

import java.io.Serializable;
import java.util.List;

public class ImUnreadItem implements Serializable{

    public byte fromEpType;
    public long fromEpId;
    public int unreadNum;
    public List<String> unreadMsgs;

    @Override
    public String toString() {
        return "ImUnreadItem{" +
                "fromEpType=" + fromEpType +
                ", fromEpId=" + fromEpId +
                ", unreadNum=" + unreadNum +
                ", unreadMsgs=" + unreadMsgs +
                '}';
    }
}
