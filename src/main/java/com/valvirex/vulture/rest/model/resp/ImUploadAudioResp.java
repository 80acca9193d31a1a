/*
 * Serializable audio upload result holding audioId, size and hexKey.
 */
package com.valvirex.vulture.rest.model.resp;

import java.io.Serializable;

public class ImUploadAudioResp implements Serializable {

    public long audioId;
    public long size;
    public String hexKey;

    /**
     * Prints size and hexKey before audioId, not in declaration order.
     */
    @Override
    public String toString() {
        return "ImUploadAudioResp{" +
                "size=" + size +
                ", hexKey='" + hexKey + '\'' +
                ", audioId=" + audioId +
                '}';
    }
}
