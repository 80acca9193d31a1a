/*
 * Response that wraps the full voice history as a list of VoiceHistoryEntity records.
 */
package com.valvirex.vulture.rest.model.resp;

import com.valvirex.vulture.rest.model.entity.VoiceHistoryEntity;

import java.util.List;

/**
 * 获取全量语音记录
 */
public class VoiceHistoryModuleResp {
    public class VoiceHistory {

    }

    public List<VoiceHistoryEntity> voiceHistory;
}
