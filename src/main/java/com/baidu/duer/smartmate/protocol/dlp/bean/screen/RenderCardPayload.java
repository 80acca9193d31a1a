/*
 * Adds the card type string to RenderPayload. The field has no setter here and stays null until
 * something fills it.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

/**
 * The payload of a RenderCard directive; its type is TextCard, StandardCard, ListCard or
 * ImageListCard.
 */
public class RenderCardPayload extends RenderPayload {

    private String type;

    public String getType() {
        return type;
    }
}
