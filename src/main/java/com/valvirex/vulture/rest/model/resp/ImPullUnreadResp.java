/*
 * Serializable response for one sender-receiver pair, holding that pair's unread items as
 * ImUnreadItem entries.
 */
package com.valvirex.vulture.rest.model.resp;

import com.valvirex.vulture.rest.model.entity.ImUnreadItem;

import java.io.Serializable;
import java.util.List;

public class ImPullUnreadResp implements Serializable {

    public byte fromEpType;
    public long fromEpId;
    public byte toEpType;
    public long toEpId;
    public List<ImUnreadItem> unreadItems;

    /**
     * Relies on List.toString and ImUnreadItem.toString for the nested output; a null unreadItems
     * prints as null.
     */
    @Override
    public String toString() {
        return "ImPullUnreadResp{" +
                "fromEpType=" + fromEpType +
                ", fromEpId=" + fromEpId +
                ", toEpType=" + toEpType +
                ", toEpId=" + toEpId +
                ", unreadItems=" + unreadItems +
                '}';
    }
}
