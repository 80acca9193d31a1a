/*
 * Holds a render directive's payload: a token that is serialized, plus a render type and raw JSON
 * marked @Expose(serialize = false), which Gson leaves out of output only when it is built to
 * honor @Expose. The static getRenderType turns a directive name, and for cards also its JSON,
 * into a RenderType, so a caller can fill renderType from the same name and json it stores.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import com.baidu.duer.smartmate.protocol.dlp.bean.Payload;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;

public class RenderPayload extends Payload {
    private String token;
    @Expose(serialize = false)
    private RenderType renderType;
    @Expose(serialize = false)
    private String json;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public RenderType getRenderType() {
        return renderType;
    }

    public void setRenderType(RenderType renderType) {
        this.renderType = renderType;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    /**
     * Any name not listed maps to UNKNOWN. The json is parsed only for RenderCard and is ignored
     * for every other name. A null renderType makes the String switch throw NullPointerException.
     */
    public static RenderType getRenderType(String renderType, String json) {
        Gson gson = new Gson();
        RenderType result;
        switch(renderType){
            case "RenderCard":
                // The card kind is in the JSON's type field, so only cards need the body. If Gson
                // yields null here, the getType call below throws.
                RenderCardPayload payload = gson.fromJson(json,RenderCardPayload.class);
                // Because the literal comes first in equals, a missing type falls through to
                // UNKNOWN instead of throwing. For example, type "ImageListCard" gives
                // IMAGE_LIST_CARD and "Foo" gives UNKNOWN.
                if("TextCard".equals(payload.getType())){
                    result = RenderType.TEXT_CARD;
                } else if("StandardCard".equals(payload.getType())){
                    result = RenderType.STANDARD_CARD;
                } else if("ListCard".equals(payload.getType())){
                    result = RenderType.LIST_CARD;
                } else if("ImageListCard".equals(payload.getType())){
                    result = RenderType.IMAGE_LIST_CARD;
                } else {
                    result = RenderType.UNKNOWN;
                }
                break;
            // Each case from here on maps one directive name straight to its RenderType without
            // reading json.
            case "RenderPlayerInfo":
                result = RenderType.RENDER_PLAYER_INFO;
                break;
            case "RenderAudioList":
                result = RenderType.RENDER_AUDIO_LIST;
                break;
            case "LinkClicked":
                result = RenderType.LINK_CLICKED;
                break;
            case "HtmlView":
                result = RenderType.HTML_VIEW;
                break;
            case "RenderVoiceInputText":
                result = RenderType.VOICE_INPUT_TEXT;
                break;
            case "RenderDate":
                result = RenderType.RENDER_DATE;
                break;
            case "RenderWeather":
                result = RenderType.RENDER_WEATHER;
                break;
            case "RenderAirQuality":
                result = RenderType.RENDER_AIR_QUALITY;
                break;
            case "RenderTrafficRestriction":
                result = RenderType.RENDER_TRAFFIC_RESTRICTION;
                break;
            case "RenderStock":
                result = RenderType.RENDER_STOCK;
                break;
            case "RenderNoticeMessage":
                result = RenderType.RENDER_NOTICE_MESSAGE;
                break;
            case "RenderAlbumList":
                result = RenderType.RENDER_ALBUM_LIST;
                break;
            case "RenderAlarmList":
                result = RenderType.REDNER_ALARM_LIST;
                break;
            case "RenderActiveAlarm":
                result = RenderType.RENDER_ACTIVE_ALARM;
                break;
            case "RenderTimerList":
                result = RenderType.RENDER_TIMER_LIST;
                break;
            case "RenderActiveTimer":
                result = RenderType.RENDER_ACTIVE_TIMER;
                break;
            // Matching is exact and case-sensitive, so "renderdate" lands here as UNKNOWN.
            default:
                result = RenderType.UNKNOWN;
                break;
        }
        return result;
    }
}
