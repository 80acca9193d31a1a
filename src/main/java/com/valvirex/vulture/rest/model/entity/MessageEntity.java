package com.valvirex.vulture.rest.model.entity;

/**
 * Sample:
 * {"nemoId":1000,"size":37776,"duration":3134,"hexKey":"<HEX_KEY>"}
 */

public class MessageEntity {
    //设备id
    public long nemoId;
    //数据大小
    public long size;
    //音频时长
    public long duration;
    //加密key
    public String hexKey;
    //资源id
    public long resourceId;
    //文本类型
    public String content;

}
