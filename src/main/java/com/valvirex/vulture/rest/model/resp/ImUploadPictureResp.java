/*
 * Serializable picture upload result holding imageId, size and hexKey.
 */
package com.valvirex.vulture.rest.model.resp;

import java.io.Serializable;

public class ImUploadPictureResp implements Serializable {

    public long imageId;
    public long size;
    public String hexKey;

    /**
     * Prints size and hexKey before imageId, not in declaration order.
     */
    @Override
    public String toString() {
        return "ImUploadPictureResp{" +
                "size=" + size +
                ", hexKey='" + hexKey + '\'' +
                ", imageId=" + imageId +
                '}';
    }
}
