/*
 * Plain JUnit checks, without Robolectric, of the duration text and voice-file path of
 * VoiceHistoryEntity, and of how ImProtocolType maps to and from its wire values.
 */
package com.valvirex.vulture.rest.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvirex.vulture.rest.model.entity.VoiceHistoryEntity;

import org.junit.Test;

public class RestModelTest {

    @Test
    public void voiceHistoryIntervalIsRoundedAndClamped() {
        VoiceHistoryEntity entity = new VoiceHistoryEntity();
        // The three cases expect the shown number to fall between 1 and 60: 1500 shows as 2, 0 is
        // raised to 1, and 90_000 is capped at 60.
        entity.duration = 1500;
        assertEquals("2''", entity.getIntervalString());
        entity.duration = 0;
        assertEquals("1''", entity.getIntervalString());
        entity.duration = 90_000;
        assertEquals("60''", entity.getIntervalString());
    }

    @Test
    public void voiceFilePathIsOnTheServer() {
        // System.setProperty is global to the JVM, so this host stays set for any test that runs
        // afterwards.
        System.setProperty("server.host", "127.0.0.1");
        String path = new VoiceHistoryEntity().getPath(77);
        assertTrue(path, path.contains("/api/rest/v3/feedback/voiceFile/77?securityKey="));
    }

    @Test
    public void imProtocolTypeMapsWireValues() {
        for (ImProtocolType type : ImProtocolType.values()) {
            // valueOf(int) must undo getType for every constant, so two constants sharing one wire
            // value would fail this loop.
            assertEquals(type, ImProtocolType.valueOf(type.getType()));
        }
        assertEquals(4, ImProtocolType.IM_MSG.getType());
    }

    @Test(expected = IllegalArgumentException.class)
    public void imProtocolTypeRefusesUnknownValues() {
        // 8 is expected to match no constant.
        ImProtocolType.valueOf(8);
    }
}
