package com.valvirex.vulture.rest.model.entity;

/**
 * 消息类型
 */

public class MediaType {

    //文本消息
    public static final int IM_TEXT = 1;
    //图片
    public static final int IM_IMAGE = 2;
    //语音
    public static final int IM_AUDIO = 3;
    //视频
    public static final int IM_VIDEO = 4;
}
