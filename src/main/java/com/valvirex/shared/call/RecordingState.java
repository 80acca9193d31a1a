/*
 * Three recording states: idle, starting and acting.
 */
package com.valvirex.shared.call;

public enum RecordingState {
    RECORDING_STATE_IDLE, RECORDING_STATE_STARTING, RECORDING_STATE_ACTING
}
