/*
 * Checks how RenderPayload.getRenderType maps directives to RenderType values. For a "RenderCard"
 * directive, the type field in the card JSON picks the value; other directive names are mapped by
 * name alone, with a null payload. Anything not recognised, including a card with no type, gives
 * UNKNOWN.
 */
package com.baidu.duer.smartmate.protocol.dlp.bean.screen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class RenderPayloadTest {

    private static RenderType card(String type) {
        // Builds the smallest card JSON the test needs: a token and a type.
        return RenderPayload.getRenderType("RenderCard", "{\"token\":\"t\",\"type\":\"" + type + "\"}");
    }

    @Test
    public void cardTypesAndDirectiveNamesMapToTheirRenderTypes() {
        assertEquals(RenderType.TEXT_CARD, card("TextCard"));
        assertEquals(RenderType.STANDARD_CARD, card("StandardCard"));
        assertEquals(RenderType.LIST_CARD, card("ListCard"));
        assertEquals(RenderType.IMAGE_LIST_CARD, card("ImageListCard"));
        assertEquals(RenderType.UNKNOWN, card("VideoCard"));
        // A card JSON without a type field also yields UNKNOWN.
        assertEquals(RenderType.UNKNOWN, RenderPayload.getRenderType("RenderCard", "{}"));
        assertEquals(RenderType.REDNER_ALARM_LIST, RenderPayload.getRenderType("RenderAlarmList", null));
        assertEquals(RenderType.VOICE_INPUT_TEXT, RenderPayload.getRenderType("RenderVoiceInputText", null));
        assertEquals(RenderType.UNKNOWN, RenderPayload.getRenderType("RenderSomethingNew", null));
    }
}
