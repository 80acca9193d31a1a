/*
 * Integer codes 0 to 5 naming messaging API calls: sending a message or its receipt, pulling
 * unread lists, and uploading a picture or audio.
 */
package com.valvirex.vulture.rest.model.entity;

public class IMApiType {

    //发送消息请求
    public static final int SEND_MSG = 0;
    //发送消息回执
    public static final int SEND_ACK = 1;
    //拉取离线列表
    public static final int PULL_ALL_MSG = 2;
    //拉对未读消息
    public static final int PULL_USER_MSG = 3;
    //上传图片, 缩略图
    public static final int UPLOAD_PICTURE = 4 ;
    //上传音频测试
    public static final int UPLOAD_AUDIO = 5;
}
