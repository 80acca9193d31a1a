/*
 * Voice-history record with recognition text, size and feedback fields; getPath builds a voice
 * file URI string from a file id, and getIntervalString formats duration as whole seconds.
 */
package com.valvirex.vulture.rest.model.entity;

import com.valvirex.vulture.audio.ApiUris;

/**
 * Sample:
 * {"code":1,"msg":"查询成功","error":null,"voiceHistory":[
 * {"createTime":"2016-04-23 17:43:20","id":11111111,"duration":0,"feedbackFlag":1},
 * {"createTime":"2016-04-21 17:43:20","id":11111111,"duration":0,"feedbackFlag":2},
 * {"createTime":"2016-04-20 17:43:20","id":11111111,"duration":0,"feedbackFlag":2}]}
 */
public class VoiceHistoryEntity {
	
	public long id;
	public long userCreateTime;
	public String textInfo;
	public long pcmSize;
	public String understand;
    public boolean isListening;

	/** duration */
	public long duration;
	public int feedbackFlag;

	/**
	 * @param fileId 音频文件ID
	 */
	public String getPath(long fileId) {
		// Uses only the fileId argument, not id or any other field of this record.
		return ApiUris.voiceFileUri(fileId).toString();
	}

	/**
	 * Rounds milliseconds to the nearest second, then clamps to 1..60: duration 3134 gives 3'', 0
	 * or -2000 gives 1'', and 75000 gives 60''.
	 */
	public String getIntervalString() {
		long seconds = (duration + 500) / 1000;
		if (seconds <= 0) {
			seconds = 1;
		}
		if (seconds > 60) {
			seconds = 60;
		}
		return seconds + "''";
	}

	private String timeDescription;
}
